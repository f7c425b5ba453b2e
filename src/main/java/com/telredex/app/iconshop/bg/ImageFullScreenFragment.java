/*
 * Builds a full-screen view in code: a black frame holding one ImageView. It decodes the wallpaper
 * bytes from the fragment arguments with BitmapHelper.byteArrayToBitmap and shows the picture
 * scaled to fit.
 */
package com.telredex.app.iconshop.bg;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.util.BitmapHelper;

/**
 * Shows a wallpaper over the whole screen. The picture comes as PNG bytes in the "wallpaper"
 * argument. Back closes it like any other screen of MainFragmentActivity.
 */
public class ImageFullScreenFragment extends IconFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The views are built in code: a black frame with the picture fitted inside it.
		FrameLayout thisView = new FrameLayout(getActivity());
		thisView.setBackgroundColor(Color.BLACK);

		ImageView image = new ImageView(getActivity());
		// FIT_CENTER keeps the aspect ratio, so a picture of another shape shows black bars from
		// the frame's background.
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		thisView.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// The fragment must be created with arguments; without them getArguments returns null and
		// this line fails.
		byte[] wallpaper = getArguments().getByteArray("wallpaper");
		image.setImageBitmap(BitmapHelper.byteArrayToBitmap(wallpaper));

		return thisView;
	}
}
