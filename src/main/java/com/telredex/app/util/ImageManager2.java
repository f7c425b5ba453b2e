/*
 * Loads images from URLs into ImageViews, keeping decoded bitmaps in a memory LRU cache and
 * downloaded bytes in a disk LRU cache. displayImage encodes the URL, tags the view with it, shows
 * a memory hit at once and otherwise queues a request. One loader thread takes requests from the
 * shared queue and starts an ImageDisplayer thread for each one, which fetches through getBitmap
 * (disk, then network), caches the result in memory and posts it to the UI thread only if the
 * view's tag still matches. The queue list serves as the lock and wait/notify monitor for
 * queueImage, the loader and stopImageLoaderThread, and one instance is shared through
 * getInstance.
 */
package com.telredex.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import com.jakewharton.disklrucache.DiskLruCache;

public class ImageManager2 {

	/**
	 * Passed as minSideLength to computeSampleSize, which picks the largest sample size that still
	 * keeps both sides at or above this, unless the pixel limit needs more.
	 */
	public static final int FULLIMAGE_TARGET_SIZE = 2048;
	
	/**
	 * Pixel limit for a decoded image, 2048 * 1536; the sample size is at least ceil(sqrt(width *
	 * height / this)).
	 */
	public static final int FULLIMAGE_MAX_NUM_PIXELS = 3145728;
		
	/**
	 * 512 MiB, computed in int as 536870912, which fits.
	 */
	public static final int DISK_CACHE_MAX_SIZE = 512 * 1024 * 1024;
	
	/**
	 * Marks a limit as not applied in computeInitialSampleSize.
	 */
	private static final int UNCONSTRAINED = -1;
	
	private Context mContext;

	private static ImageManager2 mInstance;
	
	private String mCachePath;
	
	/**
	 * Keys are encoded URLs, or "album_art-" plus an id; sizes are counted in bytes by sizeOf.
	 */
	private LruCache<String, Bitmap> mMemCache;

	/**
	 * Each entry holds one stream at index 0, keyed by the decimal string of url.hashCode().
	 */
	private DiskLruCache mDiskCache;

	/**
	 * Shown by ImageDisplayer only when a load fails and the view's tag contains "fbcdn"; other
	 * failed loads clear the image.
	 */
	private Drawable mLoadingDrawable;
	
	private ImageQueue mImageQueue = new ImageQueue();
	
	/**
	 * queueImage replaces this with a new thread once it is interrupted or terminated, since a
	 * Thread can be started only once.
	 */
	private ImageLoaderThread mImageLoader = new ImageLoaderThread();
	
	public class ImageLoaderThread extends Thread {
		   
		/**
		 * Set true before start and cleared by stopImageLoaderThread; the loop checks it on every
		 * pass.
		 */
		private boolean mIsRunning = false;
		
		public void setRunning(boolean run) {
			mIsRunning = run;
		}
		
		@Override
		public void run() {
			try {
				// The loop ends when the flag is false, when the interrupt flag is seen
				// (Thread.interrupted also clears it), or when wait throws InterruptedException.
				while(mIsRunning) {
		    		// The size is read outside the lock, and read again inside it before waiting, so
		    		// a request queued in between is not missed; queueImage calls notifyAll after
		    		// every add, to wake this wait.
		    		if(mImageQueue.imageRefs.size() == 0) { 
		    			synchronized (mImageQueue.imageRefs) {
							// Checking mIsRunning again under the lock keeps a stop that arrived
							// just before from being followed by an endless wait.
							if(mIsRunning && mImageQueue.imageRefs.size() == 0) mImageQueue.imageRefs.wait(); 
		    			}
		    		}
		    		else {
		    			ImageRef imageToLoad = null;
		    			synchronized (mImageQueue.imageRefs) {
		    				imageToLoad = mImageQueue.imageRefs.poll();
		    			}
		    			
		    			// Each request gets its own thread, so several downloads can run at once.
		    			ImageDisplayer d = new ImageDisplayer(imageToLoad); 
		    			d.start();
		    		}
		    		
		    		if(Thread.interrupted()) {
		    			break;
		    		}
		    	}
				
			} 
			catch(InterruptedException e) {
				
			}				
		}
		
		/**
		 * Runs one request off the loader thread: it fetches the bitmap, caches it, and updates
		 * the view on the UI thread.
		 */
		public class ImageDisplayer extends Thread {

			private ImageRef mImageToLoad;
			
			public ImageDisplayer(ImageRef imageToLoad) {
				mImageToLoad = imageToLoad;
			}
			
			@Override
			public void run() {
				final Bitmap bmp = getBitmap(mImageToLoad.url);

				// The tag is read once here and compared below, so a view reused for another URL
				// since the request is left alone.
				final Object tag = mImageToLoad.imageView.getTag();
		
				try {
					if(bmp == null) {
						Log.d("tag", "bmp file null?");
					}
					else{
						// Cached even if the view has moved on, so a later displayImage for the
						// same URL is a memory hit.
						mMemCache.put(mImageToLoad.url, bmp);
					}
					
					if(tag != null && ((String)tag).equals(mImageToLoad.url)) {
							// The view's context must be an Activity; otherwise the
							// ClassCastException is caught and printed.
							final Activity a = (Activity)mImageToLoad.imageView.getContext();
							a.runOnUiThread(
									new Runnable() {
										public void run() {
											if(bmp != null) { 
												if(mImageToLoad.clickReaction) {
													BitmapDrawable bd = new BitmapDrawable(a.getResources(), bmp);
									            	mImageToLoad.imageView.setImageDrawable(ResUtil.makeClickReactionDrawable(bd));
												}
												else {
													mImageToLoad.imageView.setImageBitmap(bmp);
												}
											}
											else {
												try {
													// The tag is read again here; if it is null, the
													// NullPointerException is swallowed and the view is
													// left as it is.
													boolean value = ((String)mImageToLoad.imageView.getTag()).contains("fbcdn");
													if (value) {
														mImageToLoad.imageView.setImageDrawable(mLoadingDrawable);
													} else {
														mImageToLoad.imageView.setImageDrawable(null);
													}
												} catch (Exception e) {
												}
											}
										}
									}
							);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * One pending load: the encoded URL, the target view and whether to wrap the result in a
	 * click-reaction drawable.
	 */
	private class ImageRef {
		public String url;
		public ImageView imageView;
		public boolean clickReaction;
		
		public ImageRef(String u, ImageView i, boolean reaction) {
			url = u;
			imageView = i;
			clickReaction = reaction;
		}
	}
	
	private class ImageQueue {
		private Queue<ImageRef> imageRefs = new LinkedList<ImageRef>();
		
		/**
		 * Removes every pending request for the view, so a view has at most one queued request;
		 * the caller must hold the lock on imageRefs, as queueImage does.
		 */
		public void clean(ImageView view) { 
			Iterator<ImageRef> iter = imageRefs.iterator(); 
			
			while(iter.hasNext()) {
				if(iter.next().imageView.equals(view)) {
					iter.remove();
				}
			}
		}
	}
	
	
	private ImageManager2(Context context) {
		mContext = context;
		
		final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		// The memory cache gets an eighth of the app's memory class; for example, a memClass of 64
		// gives 64 * 1024 * 1024 / 8 = 8388608 bytes.
		final int cacheSize = (1024 * 1024 * memClass) / 8;
		mMemCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
		    protected int sizeOf(String key, Bitmap value) {
		        // Counted in bytes to match cacheSize; a 100 x 100 ARGB_8888 bitmap has 400 row
		        // bytes, so 40000.
		        return value.getRowBytes() * value.getHeight();
		    }
		};
	}
	
	/**
	 * setCachePath keeps only the first path, so cachePath takes effect only on the call that
	 * first sets one.
	 */
	public static ImageManager2 getInstance(Context context, String cachePath) { 
		if(mInstance == null) {
			mInstance = new ImageManager2(context);
		}
		mInstance.setCachePath(cachePath);
		return mInstance;
	}
	
	public static ImageManager2 getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new ImageManager2(context);
		}
		mInstance.setCachePath(mInstance.getDefaultCachePath());
		return mInstance;
	}
	
	public String getDefaultCachePath() {
		String ret;
		
		// Falls back to the app's internal cache directory when external storage is not mounted.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			File tempFile = new File(sdDir, "data/" + mContext.getPackageName() + "/cache");
			ret = tempFile.getAbsolutePath();
		}
		else {
			ret = mContext.getCacheDir().getAbsolutePath();
		}
		
		return ret;
	}
	
	/**
	 * Closes any open cache first, then opens the cache at mCachePath, so setCachePath must set it
	 * before this runs; errors are printed, and mDiskCache can be left closed or null.
	 */
	private synchronized void initDiskCache(String cachePath) {
		try {
			if(mDiskCache != null) {
				try { mDiskCache.close(); } catch(Exception e) {}
			}
			
			File cacheDirectory = new File(mCachePath);

			if(!cacheDirectory.exists()) { 
				cacheDirectory.mkdirs();
			}
			
			// App version 1 and one value per entry, read and written at index 0.
			mDiskCache = DiskLruCache.open(cacheDirectory, 1, 1, DISK_CACHE_MAX_SIZE);
	       
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setLoadingImage(int resId) {
		setLoadingImage(mContext.getResources().getDrawable(resId));
	}
	
	public void setLoadingImage(Drawable drawable) {
		mLoadingDrawable = drawable;
	}
	
	/**
	 * Only the first call, made while mCachePath is still null, takes effect; later paths are
	 * ignored.
	 */
	public void setCachePath(String path) {
		if(mCachePath == null) {
			mCachePath = path;
			initDiskCache(path);
		}
	}
	
	/**
	 * Only the file name part is encoded, up to any query, which is kept as given, as is an escape
	 * already in the name ("%20"). URLEncoder turns spaces into '+', so those become %20. For
	 * example, "a b.jpg?s=1" becomes "a%20b.jpg?s=1".
	 */
	public static String encodeFileName(String url, String charsetName) throws UnsupportedEncodingException {
		String name = FilenameUtils.getName(url);
		int query = name.indexOf('?') < 0 ? name.length() : name.indexOf('?');
		// An escape already in the name comes out of URLEncoder as "%25" plus two hex digits, and
		// the regex turns it back; for example, "a%20b.jpg" encodes to "a%2520b.jpg", which
		// becomes "a%20b.jpg".
		return FilenameUtils.getFullPath(url) + URLEncoder.encode(name.substring(0, query), charsetName).replace("+", "%20")
				.replaceAll("%25([0-9A-Fa-f]{2})", "%$1") + name.substring(query);
	}

	public void displayImage(ImageView imageView, String imageUrl, String charsetName, boolean makeClickReaction, boolean rounded) {
		// A null view or URL does nothing, and a failed encoding returns without touching the
		// view.
		if(imageUrl == null || imageView == null) return;
		
		/* Encode source string. */
		try {
			// The encoded string is the view tag, the memory cache key and the source of the disk key.
			imageUrl = encodeFileName(imageUrl, charsetName);
		}catch(Exception e) {
			e.printStackTrace();
			return;
		}
		
		// The tag is set before the cache check, so a displayer still running for an earlier URL
		// sees a mismatch and does not overwrite this view.
		imageView.setTag(imageUrl);

		Bitmap bm = mMemCache.get(imageUrl);
		// A recycled bitmap counts as a miss and is loaded again.
		if(bm != null && !bm.isRecycled()) {
			if(makeClickReaction) {
				BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bm);
            	imageView.setImageDrawable(ResUtil.makeClickReactionDrawable(bd));
			}
			else {
            	imageView.setImageBitmap(bm);
			}
		}
		else {			
			queueImage(imageUrl, imageView, makeClickReaction);
			// The view stays blank until the displayer posts a result.
			imageView.setImageDrawable(null);
		}
	}
	
	public void displayImage(ImageView imageView, String imageUrl) {
		displayImage(imageView, imageUrl, "utf-8", false, false);
	}
	
	public void displayImage(ImageView imageView, String imageUrl, String charsetName) {
		displayImage(imageView, imageUrl, charsetName, false, false);
	}
	
	public void displayImage(ImageView imageView, String imageUrl, boolean makeClickReaction) {
		displayImage(imageView, imageUrl, "utf-8", makeClickReaction, false);
	}
	
	public void displayImage(ImageView imageView, String imageUrl, boolean makeClickReaction, boolean rounded) {
		displayImage(imageView, imageUrl, "utf-8", makeClickReaction, true);
	}

	private void queueImage(String url, ImageView imageView, boolean makeClickReaction) {
		// Cleaning and adding happen under the lock, and notifyAll wakes a loader that is waiting
		// on an empty queue.
		synchronized (mImageQueue.imageRefs) {
			mImageQueue.clean(imageView);
    		ImageRef imageToLoad = new ImageRef(url, imageView, makeClickReaction);
    		mImageQueue.imageRefs.add(imageToLoad);
			mImageQueue.imageRefs.notifyAll();
    	}
		
		// NEW means the thread was never started; an interrupted or terminated loader is stopped
		// by its flag and replaced with a fresh one.
		if(mImageLoader.getState() == Thread.State.NEW) {
			mImageLoader.setRunning(true);
    		mImageLoader.start();
    	}
    	else if(mImageLoader.isInterrupted() || mImageLoader.getState() == Thread.State.TERMINATED) {
    		mImageLoader.setRunning(false);
    		mImageLoader = new ImageLoaderThread();
    		mImageLoader.setRunning(true);
       		mImageLoader.start();
    	}
	}
	
	
	
	/**
	 * Clears the flag and wakes the loader so it sees the flag and leaves its wait; queued
	 * requests stay, and once the loader has ended, the next queueImage starts a new one.
	 */
	public void stopImageLoaderThread() {
		if(mImageLoader != null) {
			mImageLoader.setRunning(false);
		}
		
		try {
			synchronized (mImageQueue.imageRefs) {
				mImageQueue.imageRefs.notifyAll();
			}
		} catch(Exception e) { }
	}
	
	
	
	/**
	 * Tries the disk cache, then after a disk error reopens the cache and retries once, then
	 * downloads, writes to disk and decodes; returns null when every step fails.
	 */
	public Bitmap getBitmap(String url) {
		
		String hashCode = String.valueOf(url.hashCode());

		InputStream is = null;
		DiskLruCache.Snapshot ss = null;
		
		try {
			// DiskLruCache.get returns null when there is no entry, which leads to the download
			// below.
			ss = mDiskCache.get(hashCode);
						
			if(ss != null) {
				is = ss.getInputStream(0);
				
				if(is != null) {
					Log.d("tag", "return bmp");
					// getBitmap(InputStream) reads the whole stream into bytes before returning,
					// so the finally below can close it safely. If it reads or decodes nothing,
					// the image is fetched from the network below.
					Bitmap cached = getBitmap(is);
					if(cached != null) return cached;
				}
			}			
		} catch(Exception e) {
			// On any disk read failure, the cache is reopened if it was closed, so other loads go
			// on with an open one, and the read retried once before falling through to the network.
			try {
				// Locks on this to match the synchronized initDiskCache, so two threads do not
				// reopen the cache at once.
				synchronized (this) { if(mDiskCache.isClosed()) initDiskCache(mCachePath); }
				
				ss = mDiskCache.get(hashCode);
				
				if(ss != null) {
					is = ss.getInputStream(0);
					Log.d("tag", "ee sucess");
					if(is != null) {
						Log.d("tag", "return bmpssss");
						Bitmap cached = getBitmap(is);
						if(cached != null) return cached;
					}
				}
			} catch(Exception mmx) {
				Log.d("tag", "sheeettttt" );
			}
			
			e.printStackTrace();
		} finally {
			Log.d("tag", "finally");
			// is and ss may be null here; the NullPointerException is swallowed.
			try { is.close(); } catch(Exception e) {}
			try { ss.close(); } catch(Exception e) {}
		}
		
		
		OutputStream os = null;
		HttpURLConnection conn = null;
		
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection)u.openConnection();
			is = conn.getInputStream();
			
			// The whole body is read into memory so the same bytes can be written to disk and, if
			// that fails, decoded directly.
			byte[] buf = IOUtils.toByteArray(is);
			ByteArrayInputStream bais = null;
			
			// DiskLruCache.edit returns null while another edit of the key is open;
			// newOutputStream then throws, and the bytes are decoded from memory below.
			DiskLruCache.Editor editor = mDiskCache.edit(hashCode);
			
			try {
				os = editor.newOutputStream(0);
				bais = new ByteArrayInputStream(buf);
				IOUtils.copy(bais, os);
				bais.close();
				os.flush();
				os.close();
				editor.commit();
			} 
			catch(Exception ex) {
				try { editor.abort(); } catch(Exception e) {}
				ex.printStackTrace();
				return getBitmap(buf);
			} 
			finally {
				try { os.close(); } catch(Exception e) {}
				try { bais.close(); } catch(Exception e) {}
			}
			
			// The result is read back from the committed entry; if it is missing, the outer catch
			// prints the error and null is returned.
			ss = mDiskCache.get(hashCode);
			is = ss.getInputStream(0);
			
			return getBitmap(is);
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			try { is.close(); } catch(Exception e) {}
			try { ss.close(); } catch(Exception e) {}
			try { os.close(); } catch(Exception e) {}
			try { conn.disconnect(); } catch(Exception e) {}
		}
		
		return null;
	}
	
	/**
	 * Reads every byte first, so the caller may close the stream afterwards; any read error gives
	 * null.
	 */
	private Bitmap getBitmap(InputStream is) {
		try {
			return getBitmap(IOUtils.toByteArray(is));
		} catch(Exception  e) {
			
		}
		
		return null;
	}
	
	/**
	 * Decodes in two passes: bounds only, then the real decode at a sample size; for example, a
	 * 4000 x 3000 image gets lower bound ceil(sqrt(12000000 / 3145728)) = 2 and side bound min(1,
	 * 1) = 1, so it uses 2 and decodes to 2000 x 1500.
	 */
	private Bitmap getBitmap(byte[] buf) {
		Bitmap bitmap = null;
		try {
			final BitmapFactory.Options opt = new BitmapFactory.Options();
	 	 	opt.inJustDecodeBounds = true;
	 	 	BitmapFactory.decodeByteArray(buf, 0, buf.length, opt);
	 	 	opt.inSampleSize = computeSampleSize(opt, ImageManager2.FULLIMAGE_TARGET_SIZE, ImageManager2.FULLIMAGE_MAX_NUM_PIXELS);
	 	 	opt.inJustDecodeBounds = false;
	 	 	opt.inPurgeable = true;
	 	 	bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length, opt); 
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/**
	 * Uses the same two-pass decode as the byte version; a missing file or any error gives null.
	 */
	public Bitmap getBitmap(File file) {
		if(file == null || !file.exists()) return null;
		
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
	 	 	opt.inJustDecodeBounds = true;
	 	 	BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
	 	 	opt.inSampleSize = computeSampleSize(opt, ImageManager2.FULLIMAGE_TARGET_SIZE, ImageManager2.FULLIMAGE_MAX_NUM_PIXELS);
	 	 	opt.inJustDecodeBounds = false;
	 	 	opt.inPurgeable = true;
	 	 	bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
		}
		catch(Exception e) {
			
		}
		
		return bitmap;
	}
	
	/**
	 * The name is a "yyyyMMdd_HHmmss" timestamp, and getAnotherFilenameIfExist always appends a
	 * number, so the result is the stamp plus "1.png" when that is free.
	 */
	public File saveBitmapAsFile(Bitmap bitmap, String targetDir) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
		String fileName = sdf.format(new Date()) + ".png";
		File targetDirFile = new File(targetDir);
		
		if(!targetDirFile.exists()) targetDirFile.mkdirs();
		
		File f = new File(targetDir, fileName);
		
		f = getAnotherFilenameIfExist(f);

		FileOutputStream fos = null;
		try {
			f.createNewFile();
			fos = new FileOutputStream(f);
			// A null bitmap still leaves an empty file, which is returned.
			if(bitmap != null) {
				if(!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) return null; 
			}
			
			return f;
		} 
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			try{ fos.close(); } catch(Exception e) {}
		}
	}
	public long getImageCachesSize() {
		return mDiskCache.size();
	}
	/**
	 * DiskLruCache.delete closes the cache and removes its directory; initDiskCache then opens an
	 * empty one at the same path.
	 */
	public void deleteCaches() {
		try { mDiskCache.delete(); } catch(Exception e) {}
		
		initDiskCache(mCachePath);
	}
	
	/**
	 * Appends 1 to 100 to the base name and returns the first name that does not exist, e.g.
	 * "a.png" gives "a1.png" and then "a2.png"; src itself is never returned.
	 */
	public File getAnotherFilenameIfExist(File src) {
		for(int i=1; i <= 100; i++) {
			String absolutePathName = src.getAbsolutePath();
    		String fileName = FilenameUtils.getBaseName(absolutePathName) + i;
    		String ext = FilenameUtils.getExtension(absolutePathName);
    		String path = FilenameUtils.getFullPath(absolutePathName);
    		File newFile = new File(path, fileName + "." + ext);
    				
    		if(!newFile.exists()) return newFile;
		}
		
		// After 100 taken names, appends a random number from 0 to 999 without checking that it
		// exists.
		String absolutePathName = src.getAbsolutePath();
		String fileName = FilenameUtils.getBaseName(absolutePathName) + (int)(Math.random()*1000);
		String ext = FilenameUtils.getExtension(absolutePathName);
		String path = FilenameUtils.getFullPath(absolutePathName);
		File newFile = new File(path, fileName + "." + ext);
		
		return newFile;
	}
	
	/**
	 * Rounds up to a power of two up to 8 and above that to a multiple of 8; for example, 6
	 * becomes 8 and 10 becomes 16.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {    
		int roundedSize;
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	public static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// The side bound keeps both sides at least minSideLength and is 0 for images smaller than
		// that, so the pixel bound then wins.
		int upperBound = (minSideLength == UNCONSTRAINED) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the pixel limit needs more shrinking than the side bound allows, it takes
		// precedence.
		if (upperBound < lowerBound) return lowerBound;
		if ((maxNumOfPixels == UNCONSTRAINED) && (minSideLength == UNCONSTRAINED)) return 1; 
		else if (minSideLength == UNCONSTRAINED) return lowerBound;
		else return upperBound;
	}
	
	public Bitmap getAlbumArtBitmapImage(int id) { 
		// Album art shares the memory cache under its own "album_art-" keys.
		Bitmap bitmap = mMemCache.get("album_art-"+id);
		
		if(bitmap == null || bitmap.isRecycled()) {
			ContentResolver res = mContext.getContentResolver();
			Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), id);
			
			if(uri != null) {
				ParcelFileDescriptor fd = null;
				try {
					fd = res.openFileDescriptor(uri, "r");
					final BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opt);
					opt.inSampleSize = computeSampleSize(opt, ImageManager2.FULLIMAGE_TARGET_SIZE, ImageManager2.FULLIMAGE_MAX_NUM_PIXELS);
					opt.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opt);
					// LruCache.put rejects a null value with a NullPointerException, which the
					// catch turns into a null result, so art that fails to decode is not cached.
					mMemCache.put("album_art-"+id, bitmap);
				} 
				catch (Exception e) {
					return null;
				}
				finally {
					if(fd != null) {
						try {
							fd.close();
						} catch(IOException e) { }
					}
				}
			}
			else {
				bitmap = null;
			}
		}

		return bitmap;
	}
	
	public float PxFromDp(float dp) {
		// Converts dp to pixels; for example, 16 dp at density 2.0 is 32 px.
		return dp*mContext.getResources().getDisplayMetrics().density;
	}
}
