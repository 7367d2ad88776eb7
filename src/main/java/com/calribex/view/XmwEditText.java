/*
 * An EditText with only the inflation constructor, adding no behaviour of its own.
 */
package com.calribex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class XmwEditText extends EditText {

	public XmwEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
