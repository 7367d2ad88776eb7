/*
 * Stores button listeners and attaches them in show, because the buttons exist only once the
 * dialog is shown, and setButtonText must be called before that. A listener set this way replaces
 * the dialog's default handler, so a click does not dismiss the dialog unless the listener does.
 */
package com.calribex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.view.View;

/**
 * 确认框：按钮的处理在 show 时接上
 */
public class WKDialog extends AlertDialog {

	private View.OnClickListener positive;
	private View.OnClickListener negative;

	public WKDialog(Context context, String title, String message) {
		super(context);
		setTitle(title);
		setMessage(message);
	}

	public void setButtonText(String positiveText, String negativeText) {
		setButton(BUTTON_POSITIVE, positiveText, (Message) null);
		setButton(BUTTON_NEGATIVE, negativeText, (Message) null);
	}

	public void setPositiveButton(View.OnClickListener listener) {
		positive = listener;
	}

	public void setNegitiveButton(View.OnClickListener listener) {
		negative = listener;
	}

	@Override
	public void show() {
		super.show();
		getButton(BUTTON_POSITIVE).setOnClickListener(positive);
		getButton(BUTTON_NEGATIVE).setOnClickListener(negative);
	}

}
