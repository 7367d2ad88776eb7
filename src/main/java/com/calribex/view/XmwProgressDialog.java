/*
 * A dialog in the xmw_AlertDialog_new style whose only content is an indeterminate ProgressBar.
 */
package com.calribex.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.calribex.app.lib.XmwR;

public class XmwProgressDialog extends Dialog {

	public XmwProgressDialog(Context context) {
		super(context, XmwR.style.xmw_AlertDialog_new);
		setContentView(new ProgressBar(context));
	}

}
