/*
 * Base activity with shared helpers for showing a progress dialog, building tip dialogs and
 * guarding touches during slide animations. showMessage sends a message to mHandler, and the
 * handler builds the tip on the thread that owns its looper. killMe dismisses the progress dialog
 * and finishes.
 */
package com.calribex.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calribex.app.lib.XmwR;
import com.calribex.view.XmwProgressDialog;
import com.calribex.view.XmwTipDialog;

public class XMWBaseActivity extends Activity {
	public XmwProgressDialog progressDialog;
	public ProgressDialog m_Dialog;
	/**
	 * Cleared while any of the four slide animations runs and set again when one ends; subclasses
	 * can read it to ignore touches mid-transition.
	 */
	public boolean cantouch = true;
	public Animation leftin;
	public Animation leftout;
	public Animation rightin;
	public Animation rightout;

	/**
	 * One listener instance is shared by all four animations set up in initAnimation.
	 */
	Animation.AnimationListener anlistener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			cantouch = false;
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			cantouch = true;

		}
	};

	public void initAnimation() {
		leftin = AnimationUtils
				.loadAnimation(this, XmwR.anim.appear_to_left);
		leftout = AnimationUtils.loadAnimation(this,
				XmwR.anim.disappear_to_left);
		rightin = AnimationUtils.loadAnimation(this,
				XmwR.anim.appear_to_right);
		rightout = AnimationUtils.loadAnimation(this,
				XmwR.anim.disappear_to_right);
		leftin.setAnimationListener(anlistener);
		leftout.setAnimationListener(anlistener);
		rightin.setAnimationListener(anlistener);
		rightout.setAnimationListener(anlistener);
	}

	public void showProcess(String msg) {
		if (progressDialog == null) {
			progressDialog = new XmwProgressDialog(this);
		}
		try {
			// Exceptions from show() are swallowed, so a failed show leaves no dialog and raises
			// no error.
			progressDialog.show();
		} catch (Exception e) {
		}

	}

	public void dismissProcess() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Safe to call from any thread: the message with code 5 goes to mHandler, which builds the tip
	 * on the looper's thread.
	 */
	public void showMessage(String msg) {
		final Message message = new Message();
		message.what = 5;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	/**
	 * A null or empty msg keeps the dialog's default text. With isclosexmw true, both the positive
	 * and the close buttons also call killMe.
	 */
	private void inittip(String msg, final boolean isclosexmw) {
		final XmwTipDialog tipdialog = new XmwTipDialog(XMWBaseActivity.this);
		System.out.println("webview tip:" + msg);
		if (msg != null && !msg.isEmpty()) {
			tipdialog.setMessage(msg);
		}
		tipdialog.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipdialog.dismiss();
				if (isclosexmw) {
					killMe();
				}
			}
		});

		if (isclosexmw) {
			tipdialog.setcloseButton(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tipdialog.dismiss();
					killMe();
				}
			});
		}

	}

	/**
	 * The progress dialog is dismissed before finish so it is not left attached to a finishing
	 * activity.
	 */
	public void killMe() {
		dismissProcess();
		finish();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity; only code 5
	 * is handled, and it never closes the activity.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				inittip((String) msg.obj, false);
				break;
			default:
				break;
			}
		};
	};

}
