/*
 * Keeps at most one logcat child process in a singleton; start and stop are synchronized on it, so
 * a new start always ends the previous process before launching the next.
 */
package com.torvanex.log;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes this process's logcat output to a file, one file each start, until stopped.
 */
public class LogcatFileManager {
    private static final String TAG = "LogcatFileManager";
    private static final LogcatFileManager instance = new LogcatFileManager();
    private Process logcat = null;

    public static LogcatFileManager getInstance() {
        return instance;
    }

    /**
     * Starts writing to a new file in dir, named by the time, and stops an earlier start.
     */
    public synchronized void start(String dir) {
        stop();
        File folder = new File(dir);
        folder.mkdirs();
        // Locale.US keeps the time digits ASCII; two starts within one second in the same folder
        // get the same name.
        String name = "logcat-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
        String file = new File(folder, name).getAbsolutePath();
        try {
            // --pid limits the output to this app's process and -f makes logcat write the file
            // itself; if launching fails, logcat stays null because stop already cleared it.
            logcat = new ProcessBuilder("logcat", "-v", "time", "--pid=" + android.os.Process.myPid(), "-f", file).start();
        } catch (IOException e) {
            Log.e(TAG, "logcat did not start", e);
        }
    }

    public synchronized void stop() {
        if (logcat != null) {
            logcat.destroy();
            logcat = null;
        }
    }
}
