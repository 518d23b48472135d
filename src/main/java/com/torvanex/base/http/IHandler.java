/*
 * Delivers BaseProcessor callbacks on the thread of the given Looper. Message.what selects the
 * callback: 0 start with a ContentHeaderField, 1 progress, 2 finish, 3 success with a byte[], and
 * 4 failure with a String.
 */
package com.torvanex.base.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class IHandler extends Handler {
    BaseProcessor processor = null;
    public IHandler(Looper looper,BaseProcessor processor) {
        super(looper);
        this.processor=processor;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored. An obj of the wrong type for its code throws
        // ClassCastException on the Looper thread.
        switch (msg.what) {
            // start
            case 0:
                processor.onStart((ContentHeaderField) msg.obj);
                break;

            // progress
            case 1:
                processor.onProcess();
                break;

            // finish
            case 2:
                processor.onFinish();
                break;

            // success
            case 3:
                processor.onSuccess((byte[]) msg.obj);
                break;

            // failure
            case 4:
                processor.onFailure((String) msg.obj);
                break;

        }
    }
}
