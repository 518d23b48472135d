/*
 * Turns text finished in GameTextEdit into key and character events for the render view. When the
 * Done action fires or Back is released, processText sends Ctrl+A and Delete to clear the game's
 * field, then sends the whole text as bytes. Both listeners return false, so default handling
 * still follows. The TextWatcher methods only log.
 */
package com.game;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class GameTextInputWrapper implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
    /**
     * The action and key codes below are the values passed to RenderView.onKey in processText.
     */
    public static final int ACTION_KEY_DOWN = 0;
    public static final int ACTION_KEY_UP = 1;
    public static final int KEY_CODE_A = 65;
    public static final int KEY_CODE_CTRL = 17;
    public static final int KEY_CODE_DELETE = 8;
    private static final String TAG = "GamePlatform";
    protected RenderView mRenderView = null;
    protected GameTextEdit mEditText = null;

    public GameTextInputWrapper(GameTextEdit editText, View view) {
        // The view must be a RenderView, or this cast throws ClassCastException.
        this.mRenderView = (RenderView) view;
        this.mEditText = editText;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        Log.d(TAG, "onEditorActionarg1=" + actionId + "TextView=" + textView.toString() + "keyEvent =" + event);
        // Done is the action set by GameTextEdit.option(). Returning false leaves the event to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            processText();
            return false;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of Back counts, so one press sends the text once rather than on both
        // down and up.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            processText();
            return false;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null) {
            Log.d(TAG, "afterTextChanged>>>" + s.toString());
        }
    }

    private void processText() {
        try {
            String mText = this.mEditText.getText().toString();
            if (mText != null) {
                // Ctrl down, A down and up, Ctrl up selects everything in the game's field. Delete
                // then clears it, so the new text replaces the old instead of being appended.
                this.mRenderView.onKey(KEY_CODE_CTRL, ACTION_KEY_DOWN);
                this.mRenderView.onKey(KEY_CODE_A, ACTION_KEY_DOWN);
                this.mRenderView.onKey(KEY_CODE_A, ACTION_KEY_UP);
                this.mRenderView.onKey(KEY_CODE_CTRL, ACTION_KEY_UP);
                this.mRenderView.onKey(KEY_CODE_DELETE, ACTION_KEY_DOWN);
                this.mRenderView.onKey(KEY_CODE_DELETE, ACTION_KEY_UP);
                // getBytes uses the platform default charset (UTF-8 on Android), and the byte
                // count, not the character count, is passed. For example, "你好" gives 6.
                this.mRenderView.onChar(mText.getBytes(), mText.getBytes().length);
                this.mRenderView.killFocus(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDelete() {
        // Sends only a key-down, with no matching key-up.
        this.mRenderView.onKey(KEY_CODE_DELETE, ACTION_KEY_DOWN);
    }
}
