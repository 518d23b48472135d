package com.nvidia.devtech;

import android.app.Activity;

/**
 * Stand-in for NVIDIA's native-app helper, which is not to be had here: it keeps the activity that
 * native code works for.
 */
public class NvUtil {
    private static final NvUtil instance = new NvUtil();
    private Activity activity;

    public static NvUtil getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
