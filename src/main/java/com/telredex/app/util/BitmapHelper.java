/*
 * Bitmap utilities that convert between bitmaps and PNG bytes, read files into bytes, recolor
 * pixels, overlay images, and save or install wallpapers. saveWallpaper does the file write on a
 * background thread and reports back on the UI thread with a toast, then dismisses its progress
 * dialog. setWallPaper scales an image to cover the screen and fits it to the wallpaper manager's
 * desired size. It then records the dimensions in Pref and sets the result as the wallpaper. The
 * methods share no state, and each works only on its arguments.
 */
package com.telredex.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.data.Pref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.io.IOUtils;

@SuppressLint("ServiceCast")
public class BitmapHelper {

	/**
	 * PNG is lossless, so Android ignores the quality argument of 100.
	 */
	public static byte[] bitmapToByteArray( Bitmap bitmap ) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream() ; 
		bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream) ; 
		return stream.toByteArray() ;
	}

	public static Bitmap byteArrayToBitmap( byte[] byteArray ) {

		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray( byteArray, 0, byteArray.length ) ;
	}

	/**
	 * Returns null if the file cannot be opened or read. When opening fails, fis is still null,
	 * and the close in finally throws into its empty catch.
	 */
	static public byte[] fileToByteArray(String _filePath) {
		FileInputStream fis = null;
		byte[] data = null;
		try {

			fis = new FileInputStream(_filePath);

			data = IOUtils.toByteArray(fis);

			Log.d("tag", "data Size " + data.length);

		} catch (Exception ex) {
		} finally {
			try { fis.close(); } catch (Exception ex) {}
		}
		return data;
	}
	
	/**
	 * Works in place, so bit must be mutable and w and h must fit inside it. A null bitmap or a
	 * hue outside 0 to 360 leaves it unchanged. Each pixel keeps its alpha and brightness but gets
	 * the given hue at full saturation. For example, gray (128,128,128) with hue 0 becomes
	 * (128,0,0).
	 */
	public static void chageHue(Bitmap bit, int hue, int w, int h)
	{
	    if (bit == null || hue < 0 || hue > 360)
	    	return;
	    
	    int size = w * h;
	    int[] allpixels = new int[size];
	    bit.getPixels(allpixels, 0, w, 0, 0, w, h);

	    float[] hsv = new float[3];
	    for (int cnt=0; cnt<size; ++cnt)
	    {
	        int color = allpixels[cnt];
	        int alpha = Color.alpha(color);
	        Color.colorToHSV(color, hsv);
	        hsv[0] = hue;  hsv[1] = 1; 
	        allpixels[cnt] = Color.HSVToColor(alpha, hsv);
	    }
	    bit.setPixels(allpixels, 0, w, 0, 0, w, h);
	}
	
	/**
	 * Returns a new ARGB_8888 bitmap and leaves src unchanged. A saturation of 0 gives grayscale,
	 * 1 keeps the colors, and values above 1 intensify them.
	 */
	public static Bitmap chageSat(Bitmap src, float settingSat)
	{
	    int w = src.getWidth();
	    int h = src.getHeight();
	    Bitmap bitmapResult = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    Canvas canvasResult = new Canvas(bitmapResult);
	    Paint paint = new Paint();
	    ColorMatrix colorMatrix = new ColorMatrix();
	    colorMatrix.setSaturation(settingSat);

	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
	    paint.setColorFilter(filter);
	    canvasResult.drawBitmap(src, 0, 0, paint);
	    return bitmapResult;
	}
	
	/**
	 * Creates and shows a dialog before starting the thread, so it is called from the UI thread;
	 * the dialog is dismissed on every path that reaches the UI thread.
	 */
	public static void saveWallpaper(final Activity a, final Bitmap bm) {
		final ProgressDialog prog = new ProgressDialog(a);
		prog.setMessage(a.getString(R.string.saving));
		prog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; a null result means the save failed.
				final File savedFile = saveBitmapAsFile(a, bm);
				
				try{
					a.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (null != savedFile) {
								try {
									// A scan failure is ignored, so success is still reported
									// because the file was written.
									MediaScanner.scan(a, savedFile.getAbsolutePath(), null);
								} catch (Exception ignore) {

								}
								
								Toast.makeText(a, R.string.file_save_success, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(a, R.string.file_save_fail, Toast.LENGTH_SHORT).show();
							}
							prog.dismiss();
						}
					});
				} catch (Exception ignore) {
					// If posting the result fails, a second post tries to show the failure toast
					// and dismiss the dialog, and any error from that is dropped.
					try{
						a.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(a, R.string.file_save_fail, Toast.LENGTH_SHORT).show();
								prog.dismiss();
							}
						});
					} catch (Exception i) {
						
					}
				}
			}
		}).start();
	}

	/**
	 * Builds the folder data/<package>/wallpaper under the external storage root, ignores the
	 * mkdirs result, and leaves writing and naming the file to ImageManager2.
	 */
	static File saveBitmapAsFile(Activity a, Bitmap b) {
		File sdDir = Environment.getExternalStorageDirectory();
		File savePath = new File(sdDir, "data/" + a.getPackageName() + "/wallpaper");
		if (!savePath.exists()) {
			savePath.mkdirs();
		}
		
		ImageManager2 imageManager = ImageManager2.getInstance(a);
		File savedFile = imageManager.saveBitmapAsFile(b, savePath.getAbsolutePath());
		
		return savedFile;
	}
	
	/**
	 * The result has bmp1's size and config, with bmp2 drawn at the top and centered horizontally
	 * using integer halves. For widths 100 and 40, bmp2 starts at x = 30, and any overflow is
	 * clipped.
	 */
	public static Bitmap overlayIntoCentre(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		
		canvas.drawBitmap(bmp2, bmp1.getWidth() / 2 - bmp2.getWidth() / 2, 0, null);
		return bmOverlay;
	}
	
	public static Bitmap createNewBitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * A null bitmap does nothing. Any exception during scaling or setting is printed and
	 * swallowed, leaving the wallpaper unchanged.
	 */
	public static void setWallPaper(Context context, Bitmap bm)
    {
    	if (null != bm)
    	{
    		
	    	Log.d("tag", "set wallpapaer");
	    	Log.d("tag", "bm " + bm.getWidth());
    		 try {
    			
                 DisplayMetrics dm = context.getResources().getDisplayMetrics();
                 Bitmap b;
                 // The class-level ServiceCast suppression covers this cast.
                 WallpaperManager wm = (WallpaperManager)context.getSystemService(Context.WALLPAPER_SERVICE);
                 
                 int w =   dm.widthPixels;
                 int h =   dm.heightPixels;

                 // Example: on a 720x1280 screen, a 1000x1000 image gives sX = 0.72 and sY = 1.28.
                 // The larger factor wins, so the image scales to 1280x1280, with mvX = (1280 -
                 // 720) / 2 = 280 and mvY = 0.
                 float sX = (float)dm.widthPixels / bm.getWidth();
                 float sY = (float)dm.heightPixels / bm.getHeight();
                 
                 float bW = 0.0f;
                 float bH = 0.0f;
                 
                 float mvX = 0.0f;
                 float mvY = 0.0f;
                 
                 // scale to cover the screen, then center the overflow
                 if (sX > sY)
                 {
                	 bW = (sX * bm.getWidth()) ;
                	 bH = (sX * bm.getHeight()) ;
                	 mvX = (bm.getWidth() * sX - dm.widthPixels) / 2;
                	 mvY = (bm.getHeight() * sX - dm.heightPixels) / 2;
                 }
                 else
                 {
                	 bW = (sY * bm.getWidth());
                	 bH = (sY * bm.getHeight());
                	 mvX =( bm.getWidth() * sY - dm.widthPixels) / 2;
                	 mvY = (bm.getHeight() * sY - dm.heightPixels) / 2;
                 }
                 
                 // The launcher wants more width than the screen. The scaled image is centred on a
                 // centred screen-sized area, at its offset less the overflow: 1440 desired on a 720
                 // screen gives wX = 360, and the image starts at 360 - mvX.
                 if (wm.getDesiredMinimumWidth() > dm.widthPixels)
                 {
                 	 // The canvas is the launcher's desired size; parts of the scaled image
                 	 // outside it are clipped.
                 	 b =  Bitmap.createBitmap(wm.getDesiredMinimumWidth(), wm.getDesiredMinimumHeight(), bm.getConfig());
                 	 Canvas c = new Canvas(b);

                 	 Bitmap scaled =  Bitmap.createScaledBitmap(bm, (int)bW, (int)bH, false);
                 	 
                 	 float wX = (b.getWidth() - dm.widthPixels) / 2.0f;
                 	 float wY = (b.getHeight() - dm.heightPixels) / 2.0f;

                 	 c.drawBitmap(scaled, wX - mvX, wY - mvY, new Paint());
                 	 
                 }
                 else
                 {
                 	 // Crops a screen-sized window at the overflow offsets; in the example above,
                 	 // that is 720x1280 from x = 280 of the 1280x1280 image. If rounding leaves
                 	 // the window past the image edge, createBitmap throws and the catch below
                 	 // handles it.
                 	 Bitmap scaled =  Bitmap.createScaledBitmap(bm, Math.round(bW), Math.round(bH), false);
                 	b = Bitmap.createBitmap(scaled, (int)mvX, (int)mvY,  w, h);
                 }
                 // These values are saved before setBitmap, so they are kept even if setting the
                 // wallpaper then throws.
                 Pref.save(context, "pref_dimension_hint_w", w);
                 Pref.save(context, "pref_dimension_hint_h", h);
                 Pref.save(context, "pref_wallpaper_changed_at_here", true);
                 wm.setBitmap(b);
                 // Suggests the plain screen size as the desired wallpaper dimensions, after the
                 // bitmap is set.
                 wm.suggestDesiredDimensions(w ,h);
                 
                 Log.d("tag", "111");
   
             } catch (Exception e) {
                 e.printStackTrace();
             }
    	}
    }

}
