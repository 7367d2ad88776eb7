/*
 * An ImageView with only the constructor that layout inflation calls, adding no behaviour.
 */
package com.calribex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 游戏图标
 */
public class RectangleView extends ImageView {

	public RectangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
