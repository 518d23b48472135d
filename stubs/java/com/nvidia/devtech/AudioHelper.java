package com.nvidia.devtech;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Stand-in for NVIDIA's audio helper, which is not to be had here: it holds the game's music
 * player, stops it and resumes it. The engine starts the music; until then there is none.
 */
public class AudioHelper {
    private static final AudioHelper instance = new AudioHelper();
    private Context context;
    /**
     * Never assigned in this stub, so it stays null and no music ever plays, unlike NVIDIA's
     * helper.
     */
    private MediaPlayer music;

    public static AudioHelper getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void MusicResume() throws IOException {
        if (music != null && !music.isPlaying()) {
            music.prepare();
            music.start();
        }
    }

    public void MusicStop() {
        if (music != null) {
            music.stop();
        }
    }

    public int GetMusicDuration() {
        return music == null ? 0 : music.getDuration();
    }
}
