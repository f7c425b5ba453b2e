/*
 * Clips the ImageView's own drawing to a circle rebuilt from the current size in every onDraw;
 * with rounding off, drawing is left entirely to ImageView.
 */
package com.telredex.app.iconshop.viewhelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture inside a circle, for profile photos. Rounding is on until
 * setRounded(false); then it draws like a plain ImageView.
 */
public class ImageViewRounded extends ImageView {

	private boolean mRounded = true;
	/**
	 * One path reused for every draw and reset each time.
	 */
	private Path mClipPath = new Path();

	public ImageViewRounded(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRounded(boolean rounded) {
		mRounded = rounded;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mRounded) {
			super.onDraw(canvas);
			return;
		}
		// The circle is centred in the view, its diameter the shorter side.
		float w = getWidth();
		float h = getHeight();
		mClipPath.reset();
		// Example: a 100 by 60 view clips to a circle of radius 30 centred at 50, 30.
		mClipPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);

		// Saving and restoring limit the clip to the ImageView drawing, so the canvas is back in
		// its earlier state afterwards.
		int saved = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
