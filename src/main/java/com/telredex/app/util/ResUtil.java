/*
 * Builds state-dependent drawables and colors for buttons. StateListDrawableBuilder collects pairs
 * of state set and drawable and emits them with the empty-state entry last. The
 * createDrawableSelector and createColorSelector helpers build fixed pressed, selected and normal
 * selectors. makeClickReactionDrawable wraps a drawable in StateDrawable, which tints it while
 * pressed. StateListDrawable and ColorStateList use the first entry whose states all match, so the
 * catch-all empty entry must always come last.
 */
package com.telredex.app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

public class ResUtil {
	public static class StateListDrawableBuilder {
		private class StateInfo {
			int[] stateSet;
			Drawable drawable;
			public StateInfo(int[] set,Drawable d) {
				stateSet = set;
				drawable = d;
			}
		}
		
		private Context mContext;
		/**
		 * Kept in call order; create() replays this order for the entries whose state set is not
		 * empty.
		 */
		private ArrayList<StateInfo> mSavedState = new ArrayList<StateInfo>();
		
		public StateListDrawableBuilder(Context context) {
			mContext = context;
		}
		
		public void addState(int[] stateSet,Drawable d) {
			mSavedState.add(new StateInfo(stateSet, d));
		}
		
		public void addState(int[] stateSet, int resId) {
			Drawable d = mContext.getResources().getDrawable(resId);
			mSavedState.add(new StateInfo(stateSet, d));
		}
		
		public StateListDrawable create() {
			StateListDrawable ret = new StateListDrawable();
			Drawable normalDrawable = null;
			for (StateInfo info : mSavedState) {
				int stateSetLength = info.stateSet.length;
				// An empty state set matches every state, so it is held back and added last; if
				// several are given, the last one wins.
				if (stateSetLength == 0) {
					normalDrawable = info.drawable;
				} else {
					ret.addState(info.stateSet, info.drawable);
				}
			}
			ret.addState(new int[0], normalDrawable);
			return ret;
		}
	}
	
	/**
	 * 정상 버튼용 이미지, 누름 버튼용 이미지, 선택돈 버튼용 이미지를 가지고 StateListDrawable 을 만든다.
	 * @param normal 정상 버튼용 이미지
	 * @param pressed 누름 버튼용 이미지
	 * @param selected 선택된 버튼용 이미지
	 * @return StateListDrawable
	 */
	public static StateListDrawable createDrawableSelector(Drawable normal, Drawable pressed, Drawable selected) {
		StateListDrawable drawable = new StateListDrawable();
		
		// Pressed is listed before selected, so a view that is both pressed and selected shows the
		// pressed image.
		drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[] {android.R.attr.state_selected}, selected);
        drawable.addState(new int[] {}, normal);
        
        return drawable;
	}
	
	/**
	 * 정상 버튼용 리소스 아이디, 누름 버튼용 리소스 아이디, 선택돈 버튼용 리소스 아이디를 가지고 StateListDrawable 을 만든다.
	 * @param normal 정상 버튼용 리소스 아이디
	 * @param pressed 누름 버튼용 리소스 아이디
	 * @param selected 선택된 버튼용 리소스 아이디
	 * @return StateListDrawable
	 */
	public static StateListDrawable createDrawableSelector(Context context, int normal, int pressed, int selected) {
		Resources res = context.getResources();
		StateListDrawable drawable = new StateListDrawable();
		
		drawable.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(pressed));
        drawable.addState(new int[] {android.R.attr.state_selected}, res.getDrawable(selected));
        drawable.addState(new int[] {}, res.getDrawable(normal));
        
        return drawable;
	}
	
	public static ColorStateList createColorSelector(Context context, int normal, int pressed, int selected) {
		Resources res = context.getResources();
		return new ColorStateList(new int[][] {
				new int[] {android.R.attr.state_pressed},
				new int[] {android.R.attr.state_selected},
				new int[] {}
				}, new int[] {
				res.getColor(pressed),
				res.getColor(selected),
				res.getColor(normal)
		});
	}
	
	public static Drawable makeClickReactionDrawable(Drawable original) {
	    return makeClickReactionDrawable(original, 0x40E66E5A);
	}
	
	public static Drawable makeClickReactionDrawable(Drawable original, int highlightColor) {
		// A null original yields null instead of an empty layer.
		if (original != null) {
			Drawable [] layers = { original };
			return new StateDrawable(layers, highlightColor);
		} else {
			return null;
		}
	}
	
	/**
	 * @brief 누름 상태일 때 색상 필터를 입히는 드로워블 클래스
	 */
	public static class StateDrawable extends LayerDrawable {
		private int mExtColor;
		
		public StateDrawable(Drawable[] layers, int extColor) {
			super(layers);
			
			mExtColor = extColor;
		}
		
		@Override
		public boolean isStateful() {
			return true;
		}
		

		@Override
		protected boolean onStateChange(int[] states) {
			// Example: states {enabled, pressed} first sets the DST filter for enabled, then
			// applies the SRC_ATOP tint on pressed and returns true; a non-empty list without
			// pressed ends with the DST filter, which keeps the layer's own pixels, so the tint
			// disappears.
			for (int i : states) {
				if (i == android.R.attr.state_pressed) {
					super.setColorFilter(mExtColor, PorterDuff.Mode.SRC_ATOP);
					return true;
				} else {
					super.setColorFilter(0, PorterDuff.Mode.DST);
				}
			}
			return super.onStateChange(states);
		}
	}
}
