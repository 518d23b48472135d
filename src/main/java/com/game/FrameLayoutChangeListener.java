/*
 * Logs when a view's bottom edge moves by more than a third of the given screen height, up for a
 * shown keyboard and down for a hidden one.
 */
package com.game;

import android.util.Log;
import android.view.View;

public class FrameLayoutChangeListener implements View.OnLayoutChangeListener {
	private int screenHeight;

	public FrameLayoutChangeListener(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// For example, a height of 1920 gives 640, so a bottom moving from 1920 to 1100 (820) logs
		// as raised.
		int keyHeight = this.screenHeight / 3;
		if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
			Log.d("jule_input", "监听到软键盘弹起...");
		} else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
			Log.d("jule_input", "监听到软件盘关闭...");
		}
	}
}
