/*
 * Draws a filled circle with a fixed dark outline, centred in the view and sized to its shorter
 * side. The fill colour comes from setInColor and is read on each draw, so callers set it and then
 * invalidate the view to repaint. Until a colour is set the fill colour is 0, which is fully
 * transparent.
 */
package com.telredex.app.iconshop.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CircleDrawView extends View {
	Paint fillPaint = new Paint();
	int inColor;
	public CircleDrawView(Context context) {
		this(context, null);
	}

	public CircleDrawView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleDrawView(Context context, AttributeSet attrs,
			int defStyle) {
        super(context, attrs, defStyle);
    }

	public void setInColor(int color) {
		inColor = color;
	}
    @Override
    protected void onDraw(Canvas canvas) {
    	Log.d("tag","drawcicle");
    	drawCircle(canvas,getWidth(),getHeight());
    }
    
    /**
     * Example: a 100x80 view gives radius 80/2 - 5 = 35, and the 8-pixel stroke centred on that
     * radius reaches 39, still inside the 40-pixel half-height.
     */
    private void drawCircle(Canvas canvas, int width, int height) {

    fillPaint.setColor(inColor);
    Paint paint = new Paint();
    paint.setStrokeWidth(8);
    paint.setAntiAlias(true);
    paint.setStrokeCap(Paint.Cap.BUTT);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.argb(255, 44, 49, 62));

    int radius;
    if (width < height)
    	radius = width / 2;
    else
    	radius = height / 2;
    radius -= 5;
    	// The fill is drawn first so the outline stays visible on top of its edge.
    	canvas.drawCircle(this.getWidth()/2, this.getHeight()/2, radius, fillPaint);
    	canvas.drawCircle(width/2, height/2, radius, paint);
    }
}
