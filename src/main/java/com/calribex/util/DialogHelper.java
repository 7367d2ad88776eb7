/*
 * Wraps one Dialog in the xmw_AlertDialog_new style and keeps its inflated content view. setView
 * must come before setClick or setOnClickClose, since both look up views in that content.
 */
package com.calribex.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.calribex.app.lib.XmwR;

/**
 * 自定义布局的对话框
 */
public class DialogHelper {

	private Dialog dialog;
	private View view;

	public DialogHelper(Activity activity) {
		dialog = new Dialog(activity, XmwR.style.xmw_AlertDialog_new);
	}

	public void setCancel(boolean cancel) {
		// One flag governs both the back key and touches outside the window.
		dialog.setCancelable(cancel);
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void setGravity(int gravity) {
		dialog.getWindow().setGravity(gravity);
	}

	public void setAnimation(int style) {
		dialog.getWindow().setWindowAnimations(style);
	}

	public void setView(int layout) {
		view = View.inflate(dialog.getContext(), layout, null);
		dialog.setContentView(view);
	}

	public void scaleWidth(int width) {
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// width is in pixels and replaces the window's current width.
		params.width = width;
		dialog.getWindow().setAttributes(params);
	}

	public void setOnClickClose(int id) {
		setClick(id, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setClick(int id, View.OnClickListener listener) {
		view.findViewById(id).setOnClickListener(listener);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

}
