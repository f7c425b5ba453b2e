/*
 * Palette picker that shows a circular colour preview above the touch point while the user drags
 * along the palette strip, and reports the colour once the touch ends. The palette view calls
 * onColorSelect while moving and onColorSelectComplete at the end; the first moves and fills the
 * preview, the second hides it and forwards the colour.
 */
package com.telredex.app.iconshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telredex.app.iconshop.R;

public class ImagePaletteSelectLayout extends LinearLayout implements ImagePaletteView.OnColorTouchListener {
	public interface OnPaletteClickListener {
		void onPaletteSelected(int color);
	}
	public void setOnPalleteSelectClickListener(OnPaletteClickListener listener) {
		mClickListener = listener;
	}
	public ImagePaletteSelectLayout(Context context) {
		this(context,null);
	}

	public ImagePaletteSelectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pallete_selector,this);
		// The preview starts INVISIBLE, so it keeps its place in the layout but shows only while
		// the palette is touched.
		palletePreview  = (CircleDrawView)findViewById(R.id.pallete_preview);
		palletePreview.setVisibility(View.INVISIBLE);
		palleteView = (ImagePaletteView)findViewById(R.id.pallete_view);
		palleteView.setOnColorTouchListener(this);
	}

	private ImagePaletteView palleteView;
	private CircleDrawView palletePreview;
	private OnPaletteClickListener mClickListener;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onColorSelect(int color) {
		Log.d("tag","position " + palleteView.getPalettePos());
		palletePreview.setInColor(color);
		// Example: height 90 gives h = 90/3*2 = 60, and width 300 over 10 palette slots gives w =
		// 30, so slot 9 puts the preview at 270. Since 300 - 270 = 30 is not above 60, the margin
		// is clamped to 300 - 60 = 240.
		int h = this.getHeight()/3*2;
		float w = (float)getWidth() / palleteView.getPaletteSize();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(h, h);
        int marginLeft = (int)(palleteView.getPalettePos() * w);
        // keep the preview inside the right edge
        if (getWidth()-marginLeft <= h) {
        	marginLeft = getWidth()-h;
        }
        Log.d("tag","position " + palleteView.getPalettePos() + "mar "+marginLeft);
        lp.setMargins(marginLeft, 5, 0, 0);
     	palletePreview.setLayoutParams(lp);
     	// Raised to the front so the palette strip does not hide the preview.
     	bringChildToFront(palletePreview);
		palletePreview.setVisibility(View.VISIBLE);

		// invalidate makes the preview redraw with the colour just set.
		palletePreview.invalidate();

	}

	@Override
	public void onColorSelectComplete(final int color) {
		Log.d("tag","onComplete");
		palletePreview.setVisibility(View.INVISIBLE);
		// With no listener set, the selection only hides the preview.
		if (mClickListener != null) {
			mClickListener.onPaletteSelected(color);
		}
	}
}
