/*
 * Keeps a view's height equal to the visible height of its window, so the content shrinks when
 * part of the window is covered, such as by a soft keyboard. assistActivity attaches a
 * global-layout listener. On each layout pass the listener measures the visible display frame and
 * resizes the view.
 */
package com.game;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class AdapterView {
	private ViewGroup.LayoutParams frameLayoutParams;
	private View mViewObserved;
	private int usableHeightPrevious;
	private int usableWidthPrevious;

	public static void assistActivity(View content) {
		new AdapterView(content);
	}

	private AdapterView(View content) {
		this.mViewObserved = content;
		this.mViewObserved.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Log.d("GamePlatform", "onGlobalLayout usableHeightPrevious=" + AdapterView.this.usableHeightPrevious + ";usableWidthPrevious=" + AdapterView.this.usableWidthPrevious);
				AdapterView.this.resetLayoutByUsableHeight(AdapterView.this.computeUsableHeight(), AdapterView.this.computeUsableWidth());
			}
		});
		// The listener only reads these params on a later layout pass, so fetching them after
		// registration is in time; they must be non-null by then.
		this.frameLayoutParams = this.mViewObserved.getLayoutParams();
	}

	private void resetLayoutByUsableHeight(int usableHeightNow, int usableWidthNow) {
		// Width is compared as well, so a change that keeps the height but alters the width still
		// rewrites the height. The zero start values make the first nonzero frame apply.
		if (usableHeightNow != this.usableHeightPrevious || usableWidthNow != this.usableWidthPrevious) {
			this.frameLayoutParams.height = usableHeightNow;
			this.mViewObserved.requestLayout();
			this.usableHeightPrevious = usableHeightNow;
			this.usableWidthPrevious = usableWidthNow;
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		this.mViewObserved.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}

	private int computeUsableWidth() {
		Rect r = new Rect();
		this.mViewObserved.getWindowVisibleDisplayFrame(r);
		return r.right - r.left;
	}
}
