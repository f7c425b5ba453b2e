/*
 * Exit-prompt banner that shows a progress bar while it loads an image from a URL in the
 * background, then shows the image. A tap on the image first tries to handle the link as an in-app
 * scheme and falls back to opening it in a browser. The constructor inflates the layout, sets the
 * exit title and starts the load at once.
 */
package com.telredex.app.iconshop.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.util.BrowserUtil;
import com.telredex.app.util.ImageManager2;
import com.telredex.app.util.ResUtil;
import com.telredex.app.util.SchemeParser;

public class ExitBanner extends FrameLayout  {
	private ImageView mImg;
	private ProgressBar mProg;

	public ExitBanner(Context context,final String imageUrl,final String link){
		super(context);
		LayoutInflater.from(context).inflate(R.layout.exit_ad,this);
		findViewById(R.id.img_popup_title).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txt_title)).setText(R.string.exit_title);
		mProg = (ProgressBar)findViewById(R.id.prog);
		mImg = (ImageView)findViewById(R.id.image);
		// The image stays hidden until the background load finishes, so the progress bar is what
		// shows first.
		mImg.setVisibility(View.GONE);
		loadBanner(imageUrl,link);
	}

	/**
	 * The click listener holds the link, so a later call replaces the tap target as well as the
	 * image.
	 */
	public void loadBanner(final String imageUrl, final String link) {
		mImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// parseAndRun returns whether it handled the URI; only when it returns false is
				// the link opened in a browser.
				if (!SchemeParser
						.parseAndRun(getContext(), Uri.parse(link))) {
					BrowserUtil.openBrowser(getContext(), link);
				}

			}
		});
		setImage(imageUrl);

	}


	/**
	 * Each call starts a new task. onPreExecute runs on the UI thread and swaps the image for the
	 * progress bar, doInBackground fetches the bitmap off that thread, and onPostExecute returns
	 * to the UI thread to set the image.
	 */
	public void setImage(final String url) {
		AsyncTask<Void,Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {

				String imageUrl;
				try {
					// encode only the file name part, as the image loader does
					imageUrl = ImageManager2.encodeFileName(url, "utf-8");
				} catch (Exception e) {
					// A URL that cannot be encoded skips the fetch and hands a null bitmap to
					// onPostExecute.
					return null;
				}

				return ImageManager2.getInstance(getContext()).getBitmap(
						imageUrl);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// The bitmap is wrapped so the image reacts visually when pressed.
				mImg.setImageDrawable(ResUtil
						.makeClickReactionDrawable(new BitmapDrawable(
								getResources(), result)));
				mProg.setVisibility(View.GONE);
				mImg.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mImg.setVisibility(View.GONE);
				mProg.setVisibility(View.VISIBLE);
			}

		};

		task.execute(new Void[]{null});

	}


}
