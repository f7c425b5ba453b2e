/*
 * Lets the user pick a gallery picture, pan and pinch-zoom it inside a fixed frame, and save what
 * the frame shows as a PNG. onCreate picks the profile or wallpaper layout from the "wallpaper"
 * extra and opens the picker at once. onActivityResult then loads the bitmap, halves it if large,
 * rotates it by EXIF and center-fits it through the shared matrix. onTouch edits that matrix, and
 * the done button captures the frame, scales it to 160x160 or 720x1280, writes it under
 * TEMP_CAPTURE_IMAGE_PATH and returns the path as the "profile" extra.
 */
package com.telredex.app.iconshop.maker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredex.app.iconshop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ProfileCropViewer extends Activity  implements View.OnTouchListener{

    public static final int IMAGE_WIDTH = 160;
    public static final int IMAGE_HEIGHT = 160;
    public static final int WALLPAPER_WIDTH = 720;
    public static final int WALLPAPER_HEIGHT = 1280;
    
	/**
	 * Ends with a slash, so saveImageFile joins it directly to the file name, and
	 * deleteMakeImageFiles clears files under this same directory.
	 */
	public static final String TEMP_CAPTURE_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iconnect/iconplay/";

	private static final String TAG = "tag";
	/**
	 * Request code for the gallery pick; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	private static final int RESULT_LOAD_IMAGE = 102;
	
	private ImageView mProfileImage;
	private FrameLayout mProfileLayout;
    private float mX;						// x dragging value
    private float mY;						// y dragging value
    private int mTitleBarHeight;
    private int mWidth;
    private int mHeight;
    private float mScaleWidth;				//scale width
    private float mScaleHeight;				//scale height
    private Bitmap mGetImage;
    private float mGetImageWidth;
    private float mGetImageHeight;
    private float mGetImageWidthRatio;
    private float mGetImageHeightRatio;
    private int imageGap;
    private static final int WIDTH = 0;
    private static final int HEIGHT = 1;
    
    private boolean mWallpaperEditMode = false;

    // mode state value.
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Gesture state for onTouch: DRAG after one finger goes down, ZOOM once a second finger lands
     * more than 10 px away, and NONE after any finger lifts.
     */
    int mode = NONE;
    
    // touch state
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    
    //matrix for manipulation
    private Matrix defaultMatrix = new Matrix();
    /**
     * matrix is the live image matrix on screen; savedMatrix snapshots it when a gesture starts,
     * so each move event is applied to that snapshot instead of piling up per event.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private Matrix savedMatrix2 = new Matrix();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		if (i!= null) {
			mWallpaperEditMode = i.getBooleanExtra("wallpaper", false);
		}
		// This extra selects the layout here, the fitting rules in onActivityResult and the output
		// size in saveImage.
		if (mWallpaperEditMode) {
			setContentView(R.layout.activity_wallpapaer_cropview);
			Log.d(TAG, "wallpaper edit mode");
		} else {
			setContentView(R.layout.activity_profile_cropview);
			Log.d(TAG, "profile crop mode");
			((TextView)findViewById(R.id.txt_title)).setText(R.string.edit_profile_picture);
		}
		mProfileLayout = (FrameLayout)findViewById(R.id.layout_profileImage);
		mProfileImage = (ImageView)findViewById(R.id.img_profile);
		mProfileImage.setOnTouchListener(this);
		
		// The picker is launched immediately; the crop frame becomes visible only after a picture
		// has loaded.
		openGally();	// open gally to get image from DCIM or wherever
		
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveImage();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, including a cancelled pick, reaches the else branch and finishes the
		// activity.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK &&  null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			String picturePath = null;
			// If the row or column cannot be read, picturePath stays null and the later steps take
			// the failure path.
			try {
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
			// Stays 0 for normal orientation or when EXIF cannot be read, and then no rotation is
			// applied.
			int rotateDegree = 0;
			// read the rotation from the image's EXIF orientation
			try {
				Matrix m = new Matrix();
				ExifInterface e = new ExifInterface(picturePath);
				int orientation = e.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					m.postRotate(ExifInterface.ORIENTATION_ROTATE_90);
					rotateDegree = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					m.postRotate(ExifInterface.ORIENTATION_ROTATE_180);
					rotateDegree = 180;
				}
				else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					m.postRotate(ExifInterface.ORIENTATION_ROTATE_270);
					rotateDegree = 270;
				}
			}
			catch (Exception e) {
			}

			Bitmap bm = BitmapFactory.decodeFile(picturePath);
			// A picture the gallery gives no readable file for closes this like a cancelled pick.
			if (bm == null) {
				finish();
				return;
			}
			// Both sides are halved once if either exceeds 2048 px, e.g. 4000x3000 becomes
			// 2000x1500; a 5000 px side still ends at 2500.
			if (bm.getWidth() > 2048 || bm.getHeight() > 2048) {
				mGetImage = Bitmap.createScaledBitmap(bm, bm.getWidth()/2, bm.getHeight()/2, false);
			} else {
				mGetImage = bm;
			}

			// Rotation runs after the halving, so it works on the smaller bitmap; rotate recycles
			// its input when it returns a new bitmap.
			if (rotateDegree != 0) {
				mGetImage = rotate(mGetImage, rotateDegree);
			} // 회전이면 이미지를 다시한번 변환 및 바꿔줌.

			int imageW, imageH;
			if (mWallpaperEditMode) {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mProfileImage.getLayoutParams();
				// Fits a 9:16 box into the screen less 44 dp each way. At 1080x1920 px and density
				// 3, 44 dp is 132 px, so w is 948 and h is 1788; rW is 1005, which exceeds w, so
				// the box becomes 948 wide and rH 1685 high.
				int w = (int) (dm.widthPixels - PxFromDp(44));
				int h = (int) (dm.heightPixels - PxFromDp(44));
				int rW = (int) (h / 16.0f * 9.0f);
				int rH = (int) (w / 9.0f * 16.0f);
				if (rW > w) {
					lp.height = rH;
					lp.width = w;
					imageW = w;
					imageH = rH;
				} else {
					lp.width = rW;
					lp.height = h;
					imageW = rW;
					imageH = h;
				}
				mProfileImage.setLayoutParams(lp);
			} else {
				// Profile mode uses a fixed 260 dp square, e.g. 520 px at density 2.
				imageW = (int) PxFromDp(260); 
				imageH = (int) PxFromDp(260); 
			}
			float sX = (float) imageW / mGetImage.getWidth();
			float sY = (float) imageH / mGetImage.getHeight();
			float totalX, totalY;
			// The larger ratio makes the bitmap cover the box in both directions, and the overflow
			// is split evenly to center it. A 1000x800 bitmap in a 520 px square gives sX 0.52 and
			// sY 0.65; scaling by 0.65 yields 650x520, so totalX is 65 and totalY is 0, shifting
			// the image 65 px left.
			if (sX > sY) {
				matrix.postScale(sX, sX);
				totalX = (mGetImage.getWidth()*sX - imageW)/2;
				totalY = (mGetImage.getHeight()*sX - imageH)/2;
				matrix.postTranslate(-totalX, -totalY);				
			} else{ 
				matrix.postScale(sY, sY);
				totalX = (mGetImage.getWidth()*sY - imageW)/2;
				totalY = (mGetImage.getHeight()*sY - imageH)/2;
				matrix.postTranslate(-totalX, -totalY);
			}

			mProfileImage.setImageBitmap(mGetImage);
			mProfileImage.setImageMatrix(matrix);
			mProfileLayout.setVisibility(View.VISIBLE);
		}
		else {
			finish();
		}
		// clean old memory
		System.gc();
	}
	
	/**
	 * Converts density-independent pixels to screen pixels, e.g. 44 dp at density 3 is 132 px.
	 */
	public float PxFromDp(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
		
	/**
	 * Returns the input unchanged for 0 degrees, a null bitmap, or when the rotated copy runs out
	 * of memory; otherwise the input is recycled and the caller must use only the returned bitmap.
	 */
	public Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			// Rotates about the center with filtering; createBitmap sizes the result to the
			// rotated bounds, so 90 or 270 degrees swaps width and height.
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != converted) {
					bitmap.recycle();
					bitmap = converted;
				}
			}
			catch (OutOfMemoryError oe) {

			}
		}
		return bitmap;
	}

	private void openGally() {	
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent rawEvent) {
		WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);
		// Masking strips the pointer index bits so that a second finger's down and up events match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			Log.d(TAG, "mode=DRAG");
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.d(TAG, "oldDist=" + oldDist);
			// Fingers closer than 10 px are ignored so that oldDist, the divisor in the zoom step,
			// is never tiny; the mode then stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				Log.d(TAG, "mode=ZOOM");
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any one finger ends the gesture, and the remaining finger does nothing until a
		// new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			Log.d(TAG, "mode=NONE");
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
			
				// The offset is measured from where the finger went down and applied to
				// savedMatrix, so the image follows the finger without drift.
				mX = event.getX() - start.x;
				mY = event.getY() - start.y;
				Log.d(TAG, "mx "+ mX +"mY "+ mY );
				matrix.postTranslate(mX, mY);
				Log.d(TAG, "drag");
			
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				Log.d(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// This is the ratio of current to initial finger spacing, e.g. 200 px over 100
					// px doubles the size around the starting midpoint mid.
					float scale = (newDist / oldDist);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}

		// The matrix is reapplied on every event, and returning true keeps this view receiving the
		// rest of the gesture.
		mProfileImage.setImageMatrix(matrix);
		return true;
	}
		
	  /**
	   * Euclidean distance between the first two pointers; it is reached only while two pointers
	   * are down.
	   */
	  private float spacing(WrapMotionEvent event) {
	        float x = event.getX(0) - event.getX(1);
	        float y = event.getY(0) - event.getY(1);	        
	        return FloatMath.sqrt(x * x + y * y);
	    }
	 
	    /**
	     * Writes the midpoint of the first two pointers into the given point, which onTouch uses
	     * as the zoom pivot.
	     */
	    private void midPoint(PointF point, WrapMotionEvent event) {
	        float x = event.getX(0) + event.getX(1);
	        float y = event.getY(0) + event.getY(1);
	        point.set(x / 2, y / 2);
	    }
	    
	    private void matrixTurning(Matrix matrix, ImageView view) {	    	
	    	float [] value = new float[9];
	    	matrix.getValues(value);

	    	float [] savedValue = new float[9];
	    	savedMatrix2.getValues(savedValue);
	    	
	    	int width = mWidth;            //Get width   
	    			
	    	int height = mHeight - mTitleBarHeight;
	    	int imageWidth = (int) mGetImageWidth;
	    	int imageHeight = (int) mGetImageHeight;
	    	boolean widthCheck = (imageWidth < imageHeight);

	    	int kWidth = (int)(imageWidth * value[Matrix.MSCALE_X]);
	    	int kHeight = (int)(imageHeight  * value[Matrix.MSCALE_Y]);	    			
	    	
	    	// keep the translation within the image bounds
	    	if (value[Matrix.MTRANS_X] < width - kWidth) {
	    		value[Matrix.MTRANS_X] = width - kWidth;
	    	}

	    	if (value[Matrix.MTRANS_Y] < height - mTitleBarHeight - kHeight) {
	    		value[Matrix.MTRANS_Y] = height - mTitleBarHeight - kHeight;
	    	}
	    	
	    	if (value[Matrix.MTRANS_X] > 0) {
	    		value[Matrix.MTRANS_X] = 0;
	    	}

	    	if (value[Matrix.MTRANS_Y] > mTitleBarHeight) {
	    		value[Matrix.MTRANS_Y] = mTitleBarHeight;
	    	}
	    	if (value[Matrix.MSCALE_X] > 3.0f || value[Matrix.MSCALE_Y] >3.0f) {
	    		value[Matrix.MSCALE_X] = savedValue[Matrix.MSCALE_X];
	    		value[Matrix.MSCALE_Y] = savedValue[Matrix.MSCALE_Y];
	    		value[Matrix.MTRANS_X] = savedValue[Matrix.MTRANS_X];
	    		value[Matrix.MTRANS_Y] = savedValue[Matrix.MTRANS_Y];
	    	} 
	    	
	    	if (imageWidth > width || imageHeight > height) {
		    	if (kWidth < width && kHeight < height) {		    		
		    		if (!widthCheck) {
		    			value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float) width / imageWidth;
		    		}
		    		if (widthCheck) {
		    			value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float) height / imageHeight; 
		    		}
		    		kWidth = (int)(imageWidth * value[Matrix.MSCALE_X]);
		    		kHeight = (int)(imageHeight * value[Matrix.MSCALE_Y]);
		    		    		
		    		if (kWidth > width) {
		    			value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float) width / imageWidth;
		    		}
		    		if (kHeight > height) {
		    			value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float) height / imageHeight;
		    		}
		    	}
	    	} else {
	    		if (value[Matrix.MSCALE_X] < 1) {
	    			value[Matrix.MSCALE_X] = 1.0f;
	    		}
	    		if (value[Matrix.MSCALE_Y] < 1) {
	    			value[Matrix.MSCALE_Y] = 1.0f;
	    		}
	    	}
			matrix.setValues(value);
			savedMatrix2.set(matrix);
	    	mScaleWidth = kWidth;
	    	mScaleHeight = kHeight;
	    	mGetImageWidthRatio = mGetImageWidth/mScaleWidth; // 원본 / 변경후 비율 구하기
	    	mGetImageHeightRatio = mGetImageHeight/mScaleHeight;
	    }
	 	    
	    /**
	     * Captures what the frame layout currently draws, so the crop is whatever part of the
	     * image the matrix leaves inside it.
	     */
	    private void saveImage() {
			// build bitmap from the crop layout
			mProfileLayout.buildDrawingCache();
			Bitmap cropBitmap = mProfileLayout.getDrawingCache();
			try {
				if (mWallpaperEditMode) {
					// Scales without filtering to the fixed output size, 720x1280 for wallpaper
					// and 160x160 for profile; an IllegalArgumentException here leaves the
					// activity open with nothing saved.
					cropBitmap = Bitmap.createScaledBitmap(cropBitmap, WALLPAPER_WIDTH, WALLPAPER_HEIGHT, false);
				} else {
					cropBitmap = Bitmap.createScaledBitmap(cropBitmap, IMAGE_WIDTH, IMAGE_HEIGHT, false);
				}
			}
			catch (IllegalArgumentException ie) {
				ie.printStackTrace();
				return;
			}
			
			long time = System.currentTimeMillis();
			
			// The name is the current time in milliseconds plus ".png", so each save gets a new
			// name unless two saves fall in the same millisecond.
			String mSaveImageFilename = new StringBuilder().append(time).append(".png").toString();
			// save image file

			saveImageFile(cropBitmap, mSaveImageFilename);
			// After the save attempt, the UI thread requests garbage collection and then sleeps
			// for 500 ms.
			try {
				System.gc();
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
		
		private void saveImageFile(Bitmap bm, String filename) {
			String imgPath = TEMP_CAPTURE_IMAGE_PATH;		// 디렉터리 설정
			File outputPath = new File(imgPath);			// 파일 객체 생성				
			// mkdirs also creates every missing parent of the directory.
			if (!outputPath.exists()) {												// 폴더 없으면 만들기
				Log.d(TAG, "make dir");
				outputPath.mkdirs();
			}

			// bitmap 파일 만들기
			if (bm != null) {
				try {
					File file = new File(new StringBuilder().append(imgPath).append(filename).toString());
					OutputStream out = new FileOutputStream(file);
					// PNG is lossless, so the quality argument of 100 does not change the output.
					bm.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					
					Log.d(TAG, "save Image " + imgPath + filename);

					// Only a successful write returns RESULT_OK with the full path under "profile"
					// and finishes; if writing throws, the error is printed and the activity stays
					// open.
					Intent i = new Intent();
					i.putExtra("profile", new StringBuilder().append(imgPath).append(filename).toString());
					setResult(RESULT_OK, i);
					finish();
				}
				catch (Exception  e) {
					e.printStackTrace();
				}
			}
		}		
		/**
		 * Clears the capture directory by walking it with deleteRecursive.
		 */
		public static void deleteMakeImageFiles() {
			File file = new File(TEMP_CAPTURE_IMAGE_PATH);
			deleteRecursive(file);			
		}
		
		private static void deleteRecursive(File fileOrDirectory) {
			// Directories are descended into and then left in place; only files are deleted.
			if (fileOrDirectory.isDirectory()) {
		        for (File child : fileOrDirectory.listFiles()) {
		            deleteRecursive(child);
		        }
		        return;
			}
		    fileOrDirectory.delete();
		}
}
