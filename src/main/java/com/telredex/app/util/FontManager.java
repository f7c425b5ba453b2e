/*
 * Loads two typefaces from the app's assets into shared static fields, then walks a view tree and
 * applies one of them to every TextView it finds. Both public entry points load the fonts first if
 * the regular one is still unset. They only apply a face that equals one of the two loaded
 * typefaces.
 */
package com.telredex.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontManager {
	
	public static Typeface COMFORTAA;
	public static Typeface COMFORTAA_BOLD;
	
	public static void initFontManager(Context ctx) {
		try {
			COMFORTAA = Typeface.createFromAsset(ctx.getAssets(), "Comfortaa-Regular.ttf");
			COMFORTAA_BOLD = Typeface.createFromAsset(ctx.getAssets(), "Comfortaa-Bold.ttf");
		}catch (Exception e) {
			// If loading fails, the fields may stay null, and later calls retry loading because
			// they check the regular font first.
			e.printStackTrace();
		}
	}
	
	public static void changeAllFontOfActivity(Activity activity, Typeface face) {
		if (COMFORTAA == null)
			initFontManager(activity);
		View v = activity.getWindow().getDecorView();
		try {
			// A null face throws here before the null checks run, so the catch reloads the fonts
			// and changes nothing.
			if (face.equals(COMFORTAA) && COMFORTAA != null)
				changeAllFontOfView(v, face);
			if (face.equals(COMFORTAA_BOLD) && COMFORTAA_BOLD != null)
				changeAllFontOfView(v, face);
		} catch (Exception e) {
			initFontManager(activity);
		} 
		
	}
	
	public static void changeAllFontOfView(View v, Typeface face) {
		if (COMFORTAA == null)
			initFontManager(v.getContext());
		// Fonts are changed only above API level 8; on older versions this call does nothing.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			try {
				if (face.equals(COMFORTAA) && COMFORTAA != null)
					recurViewsAndChangeFont(v, face);
				if (face.equals(COMFORTAA_BOLD) && COMFORTAA_BOLD != null)
					recurViewsAndChangeFont(v, face);
			} catch (Exception e) {
			}
		}
	}
	
	private static void recurViewsAndChangeFont(View v, Typeface face) {
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			tv.setTypeface(face);
			// Each text view is also narrowed to 95% of its normal horizontal text scale.
			tv.setTextScaleX(0.95f);
		} else if (v instanceof ViewGroup) {
			// Children are visited depth-first; views that are neither text views nor groups are
			// left unchanged.
			ViewGroup vg = (ViewGroup) v;
			int childCount = vg.getChildCount();
			for (int i=0; i<childCount; i++) 
				recurViewsAndChangeFont(vg.getChildAt(i), face);
		}
	}
	
}
