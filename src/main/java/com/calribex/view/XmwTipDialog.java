/*
 * Shows itself from the constructor, so its buttons already exist and listeners go straight onto
 * them; the message starts empty. Such a listener replaces the default handler, so clicks do not
 * dismiss the dialog unless the listener does.
 */
package com.calribex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;

/**
 * 提示框，创建即显示；关闭按钮在 setcloseButton 后才出现
 */
public class XmwTipDialog extends AlertDialog {

	public XmwTipDialog(Context context) {
		super(context);
		setTitle("提示");
		setMessage("");
		setButton(BUTTON_POSITIVE, "确定", (Message) null);
		setButton(BUTTON_NEGATIVE, "关闭", (Message) null);
		show();
		getButton(BUTTON_NEGATIVE).setVisibility(View.GONE);
	}

	public void setPositiveButton(View.OnClickListener listener) {
		getButton(BUTTON_POSITIVE).setOnClickListener(listener);
	}

	public void setcloseButton(View.OnClickListener listener) {
		Button close = getButton(BUTTON_NEGATIVE);
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener(listener);
	}

}
