package com.nvidia.devtech;

import android.content.Context;

/**
 * Stand-in for NVIDIA's APK file helper, which is not to be had here: it keeps the context whose
 * package files native code reads.
 */
public class NvAPKFileHelper {
    private static final NvAPKFileHelper instance = new NvAPKFileHelper();
    private Context context;

    public static NvAPKFileHelper getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
