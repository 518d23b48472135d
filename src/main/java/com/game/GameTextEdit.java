/*
 * A hidden single-line text field that the render view uses for native text entry. option must run
 * once after the RenderView constructor, wiring a GameTextInputWrapper in as key and editor-action
 * listener. openSoftKeyboard shows the field with the given text and cursor, then raises the
 * keyboard after a delay. closeSoftKeyboard hides both and hands focus back to the render view.
 */
package com.game;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class GameTextEdit extends EditText {
    protected Context mContext = null;
    protected RenderView mGameView = null;
    protected GameTextInputWrapper mTextInputWrapper = null;

    /**
     * Only the RenderView constructor sets mGameView, and option and closeSoftKeyboard both use
     * it.
     */
    public GameTextEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GameTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameTextEdit(Context context, RenderView view) {
        super(context);
        this.mContext = context;
        this.mGameView = view;
    }

    public void option() {
        setVisibility(View.GONE);
        // No-extract-UI stops the keyboard from opening a full-screen editor, and the Done action
        // is what the wrapper's onEditorAction waits for.
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        setSingleLine();
        this.mTextInputWrapper = new GameTextInputWrapper(this, this.mGameView);
        setOnKeyListener(this.mTextInputWrapper);
        setOnEditorActionListener(this.mTextInputWrapper);
    }

    public void openSoftKeyboard(String text, final int length, int pos, int inputType) {
        setVisibility(View.VISIBLE);
        // 1 gives plain text, 2 numeric and 3 password (the text class with the password variation,
        // so that typed characters are masked). Any other value keeps the previous input type.
        switch (inputType) {
            case 1:
                setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 2:
                setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 3:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
        setText(text);
        // pos must lie between 0 and the text length, or setSelection throws.
        setSelection(pos);
        requestFocus();
        // A new Timer is made on every call. Its task runs 200 ms later on the timer's own thread,
        // after requestFocus has had time to take effect.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) GameTextEdit.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(GameTextEdit.this, 0);
                }
            }
        }, 200L);
    }

    public void closeSoftKeyboard() {
        setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses this field's window token, so the field must still be attached when this
        // runs.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        this.mGameView.requestFocus();
    }
}
