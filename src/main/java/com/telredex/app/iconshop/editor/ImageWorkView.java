/*
 * Keeps the editor's state in fields, and every setter redraws through invalidate. That state is
 * the frame drawable, the background picture or colour, the ordered item list, the selection and
 * three adjustment values. drawIcon composes everything into one offscreen layer and is shared by
 * onDraw and saveScreenshot, so the saved bitmap matches the screen except for the selection
 * outline that onDraw adds afterwards. updateAdjustFilter rebuilds the layer's colour matrix
 * whenever hue, saturation or brightness change. Item positions are stored as fractions of the
 * view size, and itemMatrix turns them into pixels for both drawing and hit testing.
 */
package com.telredex.app.iconshop.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telredex.app.iconshop.R;

import java.util.ArrayList;

/**
 * Square canvas of the icon editor. From the bottom up it draws the frame, which gives the icon
 * its shape, the background (a picture or a colour) filling that shape, then the stickers and the
 * app icon in the order they were added. Hue, saturation and brightness apply to the whole icon.
 *
 * A touch selects the topmost sticker or app icon under the finger and drags it; the palette
 * colours the app icon only while it is the selected one.
 */
public class ImageWorkView extends View {

	/** Sticker and app icon sizes, as a part of the canvas width. */
	private static final float STICKER_SIZE = 0.35f;
	/**
	 * Example: on a canvas 300 px wide, the app icon's longer side is drawn at 180 px and a
	 * sticker's at 105 px.
	 */
	private static final float APP_ICON_SIZE = 0.6f;

	/**
	 * One drawn element; its size is not stored but derived from the canvas width and whether it
	 * is the app icon.
	 */
	private static class Item {
		Bitmap bitmap;
		/**
		 * At most one item has this set, since addSticker removes older app icons before adding a
		 * new one.
		 */
		boolean appIcon;
		/** Centre, as a part of the canvas width and height. */
		float x, y;
		/** Colour of the app icon, null for its own colours. */
		Integer color;
	}

	private Drawable mFrame;
	private Bitmap mBackground;
	/**
	 * Used only while mBackground is null; TRANSPARENT under SRC_ATOP leaves the frame's pixels
	 * unchanged.
	 */
	private int mBackgroundColor = Color.TRANSPARENT;
	/**
	 * Drawn in list order, so later items cover earlier ones; hit tests walk the list backwards
	 * for the same reason.
	 */
	private ArrayList<Item> mItems = new ArrayList<Item>();
	/**
	 * Either an entry of mItems or null; cleared by reset and by a touch that lands outside every
	 * item.
	 */
	private Item mSelected;
	/**
	 * Hue 0, saturation 1 and brightness 0 together give an identity colour matrix, so a fresh or
	 * reset view shows unchanged colours.
	 */
	private float mHue = 0;
	private float mSat = 1;
	private float mBright = 0;

	private Paint mAdjustPaint = new Paint();
	private Paint mAtopPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint mItemPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint mSelectPaint = new Paint();
	private float mLastX, mLastY;

	public ImageWorkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// SRC_ATOP keeps the destination's alpha, so the background lands only where the frame has
		// already drawn and takes its shape.
		mAtopPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		mSelectPaint.setStyle(Paint.Style.STROKE);
		// A 2 dp stroke: density times 2 pixels, e.g. 4 px at density 2.
		mSelectPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
		mSelectPaint.setColor(getResources().getColor(R.color.text_mint));
		updateAdjustFilter();
		// mFrame must be set before the first draw, since drawIcon uses it without a null check.
		resetBaseFrame();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Square: the shorter side, or the width where the height is not limited.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: width EXACTLY 400 and height AT_MOST 300 give 300 by 300; with an UNSPECIFIED
		// height the result is 400 by 400.
		int size = getMeasuredWidth();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			size = Math.min(size, getMeasuredHeight());
		}
		setMeasuredDimension(size, size);
	}

	public void setBackGround(Bitmap bm) {
		mBackground = bm;
		invalidate();
	}

	/**
	 * The colour replaces a background picture.
	 */
	public void setBackGroundColor(int color) {
		// Dropping the picture makes drawIcon take the colour branch.
		mBackground = null;
		mBackgroundColor = color;
		invalidate();
	}

	public void setFrame(Bitmap bm) {
		// Each call wraps the bitmap in a new BitmapDrawable; its bounds are set again on every
		// draw.
		mFrame = new BitmapDrawable(getResources(), bm);
		invalidate();
	}

	/**
	 * Back to the round frame the editor starts with.
	 */
	public void resetBaseFrame() {
		mFrame = getResources().getDrawable(R.drawable.frame_round);
		invalidate();
	}

	/**
	 * Adds a sticker, or with appIcon the app icon, which replaces the one shown before. position
	 * is the centre as a part of the canvas width and height; null puts it in the middle. The new
	 * one becomes the selected one.
	 */
	public void addSticker(Bitmap bm, boolean appIcon, PointF position) {
		if (appIcon) {
			// Walking backwards keeps the indices still to be visited valid while items are
			// removed.
			for (int i = mItems.size() - 1; i >= 0; i--) {
				if (mItems.get(i).appIcon) {
					mItems.remove(i);
				}
			}
		}
		Item item = new Item();
		item.bitmap = bm;
		item.appIcon = appIcon;
		// Without a position the item is centred at 0.5, 0.5.
		item.x = position != null ? position.x : 0.5f;
		item.y = position != null ? position.y : 0.5f;
		mItems.add(item);
		mSelected = item;
		invalidate();
	}

	public boolean isAppIconSelected() {
		return mSelected != null && mSelected.appIcon;
	}

	/**
	 * Paints the app icon's shape in one colour; its transparency is kept.
	 */
	public void setAppIconColor(int color) {
		// Colours every app icon item whatever is selected; an app icon added later starts again
		// with color null.
		for (Item item : mItems) {
			if (item.appIcon) {
				item.color = color;
			}
		}
		invalidate();
	}

	/**
	 * Turns the colours of the icon round the colour wheel by hue degrees (0 to 360).
	 */
	public void adjHue(int hue) {
		// Not range-checked; since only its cosine and sine are used, 360 acts like 0.
		mHue = hue;
		updateAdjustFilter();
		invalidate();
	}

	/**
	 * 1 keeps the colours, 0 makes the icon grey.
	 */
	public void adjSat(float sat) {
		mSat = sat;
		updateAdjustFilter();
		invalidate();
	}

	/**
	 * 0 keeps the colours, 1 makes the icon white.
	 */
	public void adjBright(float bright) {
		mBright = bright;
		updateAdjustFilter();
		invalidate();
	}

	/**
	 * Clears background, stickers, app icon and colour adjustment, and restores the base frame.
	 */
	public void reset() {
		mBackground = null;
		mBackgroundColor = Color.TRANSPARENT;
		mItems.clear();
		mSelected = null;
		mHue = 0;
		mSat = 1;
		mBright = 0;
		// The filter must be rebuilt because the fields changed; resetBaseFrame then also
		// invalidates.
		updateAdjustFilter();
		resetBaseFrame();
	}

	/**
	 * The icon as shown, at the size of the view, without the selection mark.
	 */
	public Bitmap saveScreenshot() {
		// Call only after layout: createBitmap throws when the width or height is zero.
		Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		drawIcon(new Canvas(bm), getWidth(), getHeight());
		return bm;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawIcon(canvas, getWidth(), getHeight());

		if (mSelected != null) {
			// Drawn after the layer is restored, so the outline is neither tinted by the adjust
			// filter nor limited to the frame's shape.
			RectF r = itemRect(mSelected, getWidth(), getHeight());
			canvas.drawRect(r, mSelectPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// ACTION_MASK strips the pointer index bits; UP and other actions only update the last
		// position below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Cleared first so a touch on empty canvas removes the selection.
			mSelected = null;
			for (int i = mItems.size() - 1; i >= 0; i--) {
				if (itemRect(mItems.get(i), getWidth(), getHeight()).contains(x, y)) {
					mSelected = mItems.get(i);
					break;
				}
			}
			if (mSelected != null && getParent() != null) {
				// Keeps parents such as a pager from taking the drag once an item is held.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			if (mSelected != null) {
				// Pixel movement becomes a fraction: a 30 px move on a 300 px view adds 0.1;
				// positions are not clamped, so an item can be dragged off the canvas.
				mSelected.x += (x - mLastX) / getWidth();
				mSelected.y += (y - mLastY) / getHeight();
				invalidate();
			}
			break;
		}
		// Recorded for every event, so the first MOVE is measured from the DOWN point.
		mLastX = x;
		mLastY = y;
		// Always true, so the view receives the rest of the gesture even when nothing is selected.
		return true;
	}

	/**
	 * Everything is drawn in its own layer, so the background only fills the frame's shape and
	 * the layer's paint applies hue, saturation and brightness to the whole.
	 */
	private void drawIcon(Canvas canvas, int w, int h) {
		// Everything drawn until restoreToCount goes into an offscreen layer, which is then
		// composited back once through mAdjustPaint's colour filter.
		int saved = canvas.saveLayer(0, 0, w, h, mAdjustPaint);

		mFrame.setBounds(0, 0, w, h);
		mFrame.draw(canvas);

		if (mBackground != null) {
			// The null source rectangle takes the whole bitmap and stretches it to w by h, without
			// keeping its aspect ratio.
			canvas.drawBitmap(mBackground, null, new Rect(0, 0, w, h), mAtopPaint);
		} else {
			canvas.drawColor(mBackgroundColor, PorterDuff.Mode.SRC_ATOP);
		}

		for (Item item : mItems) {
			// SRC_IN with a solid colour keeps the item's alpha and replaces its colours; a new
			// filter is made on every draw.
			mItemPaint.setColorFilter(item.color != null
					? new PorterDuffColorFilter(item.color, PorterDuff.Mode.SRC_IN) : null);
			// Items use plain source-over drawing, so unlike the background they are not clipped
			// to the frame's shape.
			canvas.drawBitmap(item.bitmap, itemMatrix(item, w, h), mItemPaint);
		}

		canvas.restoreToCount(saved);
	}

	/**
	 * The bitmap's longer side is scaled to size and the bitmap is then moved so its centre lands
	 * at (x * w, y * h). Example: a 200 by 100 sticker with w = h = 300 gets size 105 and scale
	 * 0.525. It is drawn 105 by 52.5, with its top left at 97.5, 123.75.
	 */
	private Matrix itemMatrix(Item item, int w, int h) {
		float size = w * (item.appIcon ? APP_ICON_SIZE : STICKER_SIZE);
		float scale = size / Math.max(item.bitmap.getWidth(), item.bitmap.getHeight());
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		m.postTranslate(item.x * w - item.bitmap.getWidth() * scale / 2, item.y * h - item.bitmap.getHeight() * scale / 2);
		return m;
	}

	private RectF itemRect(Item item, int w, int h) {
		// The bitmap bounds are mapped through the same matrix used for drawing, so the hit test
		// and the outline match what is shown.
		RectF r = new RectF(0, 0, item.bitmap.getWidth(), item.bitmap.getHeight());
		itemMatrix(item, w, h).mapRect(r);
		return r;
	}

	/**
	 * Saturation first, then a turn of the hue round the grey axis (luminance weights 0.213,
	 * 0.715, 0.072, so brightness stays), then the brightness lifts each colour towards white.
	 */
	private void updateAdjustFilter() {
		float c = (float) Math.cos(Math.toRadians(mHue));
		float s = (float) Math.sin(Math.toRadians(mHue));
		// At hue 0, c is 1 and s is 0, so the first row becomes 1, 0, 0 (0.213 + 0.787, 0.715 -
		// 0.715, 0.072 - 0.072) and the whole matrix is the identity.
		ColorMatrix hue = new ColorMatrix(new float[] {
				0.213f + c * 0.787f - s * 0.213f, 0.715f - c * 0.715f - s * 0.715f, 0.072f - c * 0.072f + s * 0.928f, 0, 0,
				0.213f - c * 0.213f + s * 0.143f, 0.715f + c * 0.285f + s * 0.140f, 0.072f - c * 0.072f - s * 0.283f, 0, 0,
				0.213f - c * 0.213f - s * 0.787f, 0.715f - c * 0.715f + s * 0.715f, 0.072f + c * 0.928f + s * 0.072f, 0, 0,
				0, 0, 0, 1, 0 });

		ColorMatrix cm = new ColorMatrix();
		// setSaturation replaces cm's contents, and postConcat then applies each following matrix
		// after those already in it.
		cm.setSaturation(mSat);
		cm.postConcat(hue);
		// The lift is in 0 to 255 colour units: brightness 0.5 adds 127.5 to red, green and blue,
		// and results above 255 clamp.
		float lift = mBright * 255;
		cm.postConcat(new ColorMatrix(new float[] { 1, 0, 0, 0, lift, 0, 1, 0, 0, lift, 0, 0, 1, 0, lift, 0, 0, 0, 1, 0 }));
		mAdjustPaint.setColorFilter(new ColorMatrixColorFilter(cm));
	}
}
