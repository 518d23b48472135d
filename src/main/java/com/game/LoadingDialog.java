/*
 * Builds a dialog in the loading_dialog style from the launcher layout and starts the loading
 * animation on its image already in the constructor, so it turns from the moment the dialog shows.
 */
package com.game;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.peldevik.dhneg.aligames.R;

/**
 * Shows the loading image turning while the game loads.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.launcher);
        ImageView image = (ImageView) findViewById(R.id.loading_image_view);
        image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
    }
}
