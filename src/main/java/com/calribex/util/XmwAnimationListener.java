/*
 * Turns animation start and end into AnimaCall callbacks with false and true. The constructor's
 * cantouch is overwritten at the first start, and repeats send nothing.
 */
package com.calribex.util;

import android.view.animation.Animation;

import com.calribex.inface.AnimaCall;

/**
 * 动画开始时 onCall(false)，结束时 onCall(true)
 */
public class XmwAnimationListener implements Animation.AnimationListener {

	private boolean cantouch;
	private AnimaCall call;

	public XmwAnimationListener(boolean cantouch, AnimaCall call) {
		this.cantouch = cantouch;
		this.call = call;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		cantouch = false;
		call.onCall(cantouch);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		cantouch = true;
		call.onCall(cantouch);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
