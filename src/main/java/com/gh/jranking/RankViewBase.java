/*
 * Base for the rank screens' views: it holds the owning activity, a state value and a netEnabled
 * flag set through setNetAction.
 */
package com.gh.jranking;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public abstract class RankViewBase extends RelativeLayout {
	RankActivity activity;
	public int state = 0;
	boolean active = true;
	final public int invalidId = -1;
	final public int pendingId = -2;
	boolean netEnabled = true;

	public RankViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(this.getClass().getSimpleName(), "detached view");
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void setNetAction(boolean enable) {
		netEnabled = enable;
	}
}
