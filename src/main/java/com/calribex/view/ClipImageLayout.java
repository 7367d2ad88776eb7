/*
 * Overlays a white square outline on a centre-cropped ImageView and cuts the framed area out of
 * the source bitmap. frame is recomputed from the current size both for drawing and for clipping,
 * so the outline and the crop always agree.
 */
package com.calribex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 显示图片，中间的正方形框为裁剪区域
 */
public class ClipImageLayout extends FrameLayout {

	private ImageView mImageView;
	private Paint mPaint = new Paint();

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		setWillNotDraw(false);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
	}

	/**
	 * 居中的正方形框，边长为宽高较小者的 80%
	 */
	private Rect frame() {
		int side = Math.min(getWidth(), getHeight()) * 8 / 10;
		// Example: 400×600 gives side 320, left 40 and top 140, so the frame is Rect(40, 140, 360,
		// 460).
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The outline is drawn after the children, so it sits on top of the image.
		canvas.drawRect(frame(), mPaint);
	}

	/**
	 * 按当前显示把框内的部分从原图中裁出
	 */
	public Bitmap clip() {
		Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
		Matrix inverse = new Matrix();
		mImageView.getImageMatrix().invert(inverse);
		RectF area = new RectF(frame());
		// The inverted image matrix maps the frame from view pixels to bitmap pixels, and
		// intersect trims any part outside the bitmap.
		inverse.mapRect(area);
		area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, Math.round(area.left), Math.round(area.top), Math.round(area.width()), Math.round(area.height()));
	}

}
