/*
 * Builds one of three upload screens from the fragment arguments: editing a single icon whose
 * image arrives as bytes, uploading a wallpaper, or uploading an icon pack laid out on a grid.
 * Images are gathered through ProfileCropViewer or gallery results that land in onActivityResult,
 * which records them in mItems or mBackGround. The upload button then packs these into a Request
 * of UploadThemeItems and sends it through sendRequest, and a Handler turns the server's reply
 * into a toast or a finish dialog. Fields such as mCurrentEditPosition, mCurrentCategoryId and
 * mbSelectWallpaper carry state between the pickers, the result callback and the upload step.
 */
package com.telredex.app.iconshop.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.IconUploadAdapter;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.maker.ProfileCropViewer;
import com.telredex.app.iconshop.views.CustomDialog;
import com.telredex.app.iconshop.views.ExpandableHeightGridView;
import com.telredex.app.network.ServerList;
import com.telredex.app.util.Analytics;
import com.telredex.app.util.BitmapHelper;
import com.telredex.app.util.BrowserUtil;
import com.telredex.packet.pts.CategoryItem;
import com.telredex.packet.pts.IconCategoryItem;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.UploadThemeItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class IconUploadFragment extends IconFragment implements IconUploadAdapter.OnItemClickListener {

	private ViewGroup mThisView;
	/**
	 * One entry per name from IconCategoryItem.getAppIconNames(), in that order; each records
	 * whether the user has picked an image for it and its path.
	 */
	private IconCategoryItem[] mItems;
	private IconUploadAdapter mAdapter;
	private ExpandableHeightGridView mIconGridView;
	private EditText mEdtPackage;
	private ImageView mIconThumb;

	/**
	 * Holds the wallpaper chosen through the crop viewer, or the bitmap passed in for icon
	 * editing; it is the source for the wallpaper upload, the edited icon and the package preview.
	 */
	private Bitmap mBackGround;
	private TextView mCategorySelect;
	/**
	 * Index into mItems of the icon waiting for a picked image; -1 means a result should not be
	 * stored on any item.
	 */
	private int mCurrentEditPosition = -1;
	/**
	 * Set only after a wallpaper file was decoded successfully; both upload paths check it before
	 * using mBackGround.
	 */
	private boolean mbSelectWallpaper = false;
	private String mWallPaperPath = null;

	private boolean mWallpapermode = false;

	/**
	 * Holds a list position after a wallpaper category is picked, but an IconCategoryItem id after
	 * an icon category is picked; -1 means none chosen yet.
	 */
	private int mCurrentCategoryId = -1;

	/**
	 * Which screen was built; uploadIcon uses it to decide whether an edited icon goes first and
	 * whether an empty selection is allowed.
	 */
	private final static int MODE_ICONPACK_UPLOAD = 0;
	private final static int MODE_WALLPAPER_UPLOAD = 1;
	private final static int MODE_EDITICON_UPLOAD = 2;
	private int mCurrentUploadMode = MODE_ICONPACK_UPLOAD;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final static int RESULT_LOAD_IMAGE = 102;
	private final static int RESULT_LOAD_WALLPAPER = 103;
	private final static int RESULT_LOAD_CROP = 104;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A non-null "bitmap" byte array wins over "wallpapermode"; with no arguments at all the
		// icon pack screen is shown.
		Bundle b = getArguments();
		if (b != null) {
			mWallpapermode = b.getBoolean("wallpapermode");
			byte[] imageByte = b.getByteArray("bitmap");
			if (imageByte != null) {
				mBackGround = BitmapHelper.byteArrayToBitmap(imageByte);
				mThisView = (ViewGroup) inflater.inflate(R.layout.fragment_edit_icon_upload, null);
				initEditIcon();
			} else {
				if (mWallpapermode) {
					mThisView = (ViewGroup) inflater.inflate(R.layout.fragment_wallpaper_upload, null);
					initWallpaper();
				} else {
					mThisView = (ViewGroup) inflater.inflate(R.layout.fragment_icon_with_gridview_upload, null);
					initIconPackage();
				}
			}
		} else {
			mThisView = (ViewGroup) inflater.inflate(R.layout.fragment_icon_with_gridview_upload, null);
			initIconPackage();
		}

		// Looked up after the layout is chosen, so each of the three layouts is expected to
		// contain edt_package, txt_upload, btn_cancel and btn_upload.
		mEdtPackage = (EditText) mThisView.findViewById(R.id.edt_package);

		mThisView.findViewById(R.id.txt_upload).setVisibility(View.VISIBLE);
		mThisView.findViewById(R.id.txt_upload).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWallpapermode) {
					Analytics.send(getActivity(), "WALL_UPLOAD_IN", "registration");
				} else {
					Analytics.send(getActivity(), "ICON_UPLOAD_IN", "registration");
				}
				BrowserUtil.openBrowser(getActivity(), "http://store.example:303/itheme_admin/notice.view?kind=standard");
			}
		});
		mThisView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWallpapermode) {
					Analytics.send(getActivity(), "WALL_UPLOAD_IN", "cancel");
				} else {
					Analytics.send(getActivity(), "ICON_UPLOAD_IN", "cancel");
				}
				getActivity().onBackPressed();
			}
		});

		mThisView.findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding the keyboard is best effort; the exception is swallowed so that, for
				// example, having no focused view does not stop the upload.
				try {

					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {

				}

				// Wallpaper mode uploads only the wallpaper; every other mode, the edit-icon mode
				// included, goes through uploadIcon.
				if (mWallpapermode) {
					Analytics.send(getActivity(), "WALL_UPLOAD_IN", "upload");
					uploadCategory();
				} else {
					Analytics.send(getActivity(), "ICON_UPLOAD_IN", "upload");
					uploadIcon();
				}
			}
		});
		return mThisView;
	}

	private TextView mImageWallpaper;
	/**
	 * Builds the icon pack screen: sizes the phone-shaped preview, fills the grid from the icon
	 * catalogue and lets the user pick a wallpaper for the preview.
	 */
	private void initIconPackage() {

		((TextView) mThisView.findViewById(R.id.txt_title)).setText(R.string.icon_upload_title);
		mCurrentUploadMode = MODE_ICONPACK_UPLOAD;
		mImageWallpaper = (TextView) mThisView.findViewById(R.id.wallpaper_upload);
		mIconGridView = (ExpandableHeightGridView) mThisView.findViewById(R.id.icon_gridview);
		resizingPrevLayout();

		// The array is sized from the map but filled from the name list, so each name is expected
		// to be a key in the map and the two to hold the same count.
		HashMap<String, IconCategoryItem> map = IconCategoryItem.getIconCategoryHashMap();
		mItems = new IconCategoryItem[map.size()];
		int nCount = 0;
		String[] keys = IconCategoryItem.getAppIconNames();
		for (String key : keys) {
			IconCategoryItem mapItem = map.get(key);
			// Fresh copies keep the selection and picture path set on this screen apart from the
			// shared catalogue entries.
			IconCategoryItem item = new IconCategoryItem(mapItem.id, mapItem.nameRes, mapItem.imgRes);
			mItems[nCount] = item;
			nCount++;
		}
		mAdapter = new IconUploadAdapter(getActivity(), mItems);
		mAdapter.setOnItemClickListener(this);
		mIconGridView.setAdapter(mAdapter);
		mIconGridView.setExpanded(true);
		// Clearing mCurrentEditPosition keeps the wallpaper result from being stored on a grid
		// item.
		mImageWallpaper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentEditPosition = -1;
				Intent i = new Intent(getActivity(), ProfileCropViewer.class);
				i.putExtra("wallpaper", true);
				startActivityForResult(i, RESULT_LOAD_WALLPAPER);
			}
		});
	}

	private CategoryItem[] mWallpaperCategoryItem;
	/**
	 * Builds the wallpaper screen and asks the server for the wallpaper categories at once, so the
	 * category picker has data by the time it is opened.
	 */
	private void initWallpaper() {

		((TextView) mThisView.findViewById(R.id.txt_title)).setText(R.string.wallpaper_upload_title);
		mCurrentUploadMode = MODE_WALLPAPER_UPLOAD;
		mImageWallpaper = (TextView) mThisView.findViewById(R.id.wallpaper_upload);
		mCategorySelect = (TextView) mThisView.findViewById(R.id.txt_wallpaper_category);

		resizingPrevLayoutWallPaperMode();

		mCategorySelect.setVisibility(View.VISIBLE);
		mCategorySelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWallpaperCategoryList();
			}
		});

		mImageWallpaper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentEditPosition = -1;
				Analytics.send(getActivity(), "WALL_UPLOAD_IN", "select wallpaper");
				Intent i = new Intent(getActivity(), ProfileCropViewer.class);
				i.putExtra("wallpaper", true);
				startActivityForResult(i, RESULT_LOAD_WALLPAPER);
			}
		});
		// The reply arrives in mRequestCategoryHandler, which stores it in mWallpaperCategoryItem.
		Request req = new Request("bg");
		req.params.put("req", "category_list");
		sendRequest(ServerList.SERVER_MAIN, req, mRequestCategoryHandler);
	}

	/**
	 * Builds the single-icon screen: loads the same catalogue as the pack screen, but uses it only
	 * for the category picker, and shows the passed bitmap as the thumbnail.
	 */
	private void initEditIcon() {
		mCurrentUploadMode = MODE_EDITICON_UPLOAD;
		HashMap<String, IconCategoryItem> map = IconCategoryItem.getIconCategoryHashMap();
		mItems = new IconCategoryItem[map.size()];
		int nCount = 0;
		String[] keys = IconCategoryItem.getAppIconNames();
		for (String key : keys) {
			IconCategoryItem mapItem = map.get(key);
			IconCategoryItem item = new IconCategoryItem(mapItem.id, mapItem.nameRes, mapItem.imgRes);
			mItems[nCount] = item;
			nCount++;
		}
		mCategorySelect = (TextView) mThisView.findViewById(R.id.txt_wallpaper_category);
		mCategorySelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showIconCategoryList();
			}
		});
		mIconThumb = (ImageView) mThisView.findViewById(R.id.thumb);

		// mBackGround may be null here if the byte array could not be turned into a bitmap.
		if (mBackGround != null) {
			mIconThumb.setImageBitmap(mBackGround);
		}
	}

	/**
	 * Stores whatever array the category request yields; a null result leaves
	 * showWallpaperCategoryList showing a retry toast.
	 */
	private Handler mRequestCategoryHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mWallpaperCategoryItem = (CategoryItem[]) msg.obj;
			if (mWallpaperCategoryItem != null) {
				Log.d("tag", "wall paper category not null");
			} else {
				Log.d("tag", "wall paper null");
			}
		};
	};

	/**
	 * Shared by both upload paths; the reply is a string code from the server.
	 */
	private Handler mRequestUploadIconResultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			String result = (String) msg.obj;
			if (result != null) {
				// "0" shows the success toast and the finish dialog, "-201" the duplicate-upload
				// message, and any other code or a null reply the network retry message.
				if (result.equals("0")) {
					Toast.makeText(getActivity(), R.string.upload_sucess, Toast.LENGTH_SHORT).show();
					showFinishDialog();
				} else if (result.equals("-201")) {
					Toast.makeText(getActivity(), R.string.upload_icon_overlap, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Sizes the preview frame to the screen width with a 30 dp side margin, keeping a 404 by 786
	 * aspect, and fits the wallpaper image inside it.
	 */
	private void resizingPrevLayoutWallPaperMode() {
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();

		int margin = (int) PxFromDp(30.0F);
		int nWidth = (dm.widthPixels - (2 * margin));

		// Example, taking a 1080 px wide screen where the margin comes to 12 px: nWidth = 1056,
		// nHeight = 1056 * 786 / 404 = 2054, paddingLeft = 62, paddingTop = 198, paddingBottom =
		// 195, all with integer division.
		int nHeight = nWidth * 786 / 404;

		int paddingLeft = nWidth * 24 / 404;

		int paddingTop = nHeight * 76 / 786;
		int paddingBottom = nHeight * 75 / 786;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nWidth, nHeight);
		lp.setMargins(margin, 10, margin, 10);

		mThisView.findViewById(R.id.layout_preview).setLayoutParams(lp);
		mThisView.findViewById(R.id.layout_preview).setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);

		// The image is inset 20 px beyond the frame margin on each side and sits 4 px below the
		// top padding; its height also subtracts the bottom padding less 10 px.
		int wallPaperMarginLeft = margin + 20;
		int wallPaperMarginRight = margin + 20;
		int wallPaperMarginTop = paddingTop + 4;
		int wallPaperMarginBottom = paddingBottom - 10;
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(dm.widthPixels - wallPaperMarginLeft - wallPaperMarginRight, nHeight
				- wallPaperMarginTop - wallPaperMarginBottom);
		lp2.setMargins(wallPaperMarginLeft, wallPaperMarginTop, wallPaperMarginRight, wallPaperMarginBottom);
		mThisView.findViewById(R.id.wallpapaer_bg).setLayoutParams(lp2);

	}

	/**
	 * Same sizing as the wallpaper-mode version, but with a 4 dp margin so the icon pack preview
	 * fills more of the width.
	 */
	private void resizingPrevLayout() {
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();

		int margin = (int) PxFromDp(4.0F);
		int nWidth = (dm.widthPixels - (2 * margin));

		int nHeight = nWidth * 786 / 404;

		int paddingLeft = nWidth * 24 / 404;

		int paddingTop = nHeight * 76 / 786;
		int paddingBottom = nHeight * 75 / 786;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nWidth, nHeight);
		lp.setMargins(margin, 10, margin, 10);
		Log.d("tag", "width " + nWidth);
		mThisView.findViewById(R.id.layout_preview).setLayoutParams(lp);
		mThisView.findViewById(R.id.layout_preview).setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);

		int wallPaperMarginLeft = margin + 20;
		int wallPaperMarginRight = margin + 20;
		int wallPaperMarginTop = paddingTop + 4;
		int wallPaperMarginBottom = paddingBottom - 10;
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(dm.widthPixels - wallPaperMarginLeft - wallPaperMarginRight, nHeight
				- wallPaperMarginTop - wallPaperMarginBottom);
		lp2.setMargins(wallPaperMarginLeft, wallPaperMarginTop, wallPaperMarginRight, wallPaperMarginBottom);
		mThisView.findViewById(R.id.wallpapaer_bg).setLayoutParams(lp2);

	}

	/**
	 * Shown only after a successful upload; OK reports RESULT_OK through setResult, while cancel
	 * just closes the dialog.
	 */
	private void showFinishDialog() {
		final CustomDialog dlg = new CustomDialog(getActivity());
		dlg.setTitle(R.string.popup_upload_title);
		dlg.setContent(R.string.popup_upload_desc);
		dlg.negativeButtonHide(true);
		dlg.show();
		dlg.setOnClickListener(new CustomDialog.OnClickListener() {
			@Override
			public void onOk() {
				dlg.cancel();
				setResult(Activity.RESULT_OK, null);

			}

			@Override
			public void onCancel() {
				dlg.cancel();
			}
		});
	}

	/**
	 * Gallery pick whose reply is handled under RESULT_LOAD_IMAGE.
	 */
	private void openGally() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	/**
	 * Starts the crop viewer without the "wallpaper" extra; its result comes back under
	 * RESULT_LOAD_CROP and is stored on the item at mCurrentEditPosition.
	 */
	private void openProfileCropView() {
		Intent i = new Intent(getActivity(), ProfileCropViewer.class);
		startActivityForResult(i, RESULT_LOAD_CROP);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch needs RESULT_OK and non-null data, so a cancelled pick leaves all state
		// unchanged.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.MediaColumns.DATA };

			// Get the cursor
			Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			// Move to first row
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			// The gallery path found through the DATA column is stored only when an icon is
			// waiting for it.
			if (mCurrentEditPosition != -1) {
				mItems[mCurrentEditPosition].setPicturePath(picturePath);
				mItems[mCurrentEditPosition].setSelected(true);
				mAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == RESULT_LOAD_WALLPAPER && resultCode == Activity.RESULT_OK && null != data) {
			// The crop viewer returns a file path in the "profile" extra; a missing file leaves
			// the previous wallpaper and flag as they were.
			mWallPaperPath = data.getStringExtra("profile");
			if (mWallPaperPath != null) {
				File imgFile = new File(mWallPaperPath);
				if (imgFile.exists()) {
					Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					// A mutable ARGB_8888 copy is kept because uploadIcon later draws icons onto a
					// bitmap cut from this one.
					mBackGround = bm.copy(Bitmap.Config.ARGB_8888, true);
					mbSelectWallpaper = true;
					((ImageView) mThisView.findViewById(R.id.wallpapaer_bg)).setImageBitmap(mBackGround);
				}
			}
		} else if (requestCode == RESULT_LOAD_CROP && resultCode == Activity.RESULT_OK && null != data) {
			// Marking the item selected here makes the grid redraw it as chosen and includes it in
			// the next upload.
			String path = data.getStringExtra("profile");
			if (mCurrentEditPosition != -1) {
				mItems[mCurrentEditPosition].setPicturePath(path);
				mItems[mCurrentEditPosition].setSelected(true);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Wraps a bitmap as an upload entry; fileSize is the length of the encoded bytes from
	 * BitmapHelper, not of the in-memory bitmap.
	 */
	private UploadThemeItem getUploadThemeItem(Bitmap bm, String name, int categoryIdx) {
		UploadThemeItem item = new UploadThemeItem();
		item.title = name;
		item.imageData = BitmapHelper.bitmapToByteArray(bm);
		Log.d("tag", " image Size " + item.imageData.length);
		item.fileSize = item.imageData.length;
		item.categoryId = categoryIdx;
		return item;
	}
	
	/**
	 * Same as the bitmap overload, but for bytes already read from a file, such as the saved
	 * package thumbnail.
	 */
	private UploadThemeItem getUploadThemeItem(byte[] imageByte , String name, int categoryIdx) {
		UploadThemeItem item = new UploadThemeItem();
		item.title = name;
		item.imageData = imageByte;
		Log.d("tag", " image Size " + item.imageData.length);
		item.fileSize = item.imageData.length;
		item.categoryId = categoryIdx;
		return item;
	}

	/**
	 * Uploads only the wallpaper and refuses until one was picked.
	 */
	private void uploadCategory() {
		if (!mbSelectWallpaper) {
			Toast.makeText(getActivity(), R.string.please_select_wallpaper, Toast.LENGTH_SHORT).show();
		} else {
			Request req = new Request("upload");

			// Category id 2 is used when none was picked; otherwise the picked list position is
			// turned into that category's id.
			int idx = 2;
			if (mCurrentCategoryId != -1) {
				idx = mWallpaperCategoryItem[mCurrentCategoryId].id;
			}
			// The title is the typed name followed by two spaces and "WallPaper"; an empty name
			// still produces a title.
			String name = mEdtPackage.getText().toString().trim() + "  WallPaper";
			UploadThemeItem item = getUploadThemeItem(mBackGround, name, idx);
			req.items.put("wallpaper", item);
			req.params.put("sns_id", (String) Pref.load(getActivity(), "key_user_id"));
			sendRequest(ServerList.SERVER_UPLOAD, req, mRequestUploadIconResultHandler);
		}
	}

	/**
	 * Builds one request holding the edited icon or the selected pack icons, plus an optional
	 * preview thumbnail and wallpaper.
	 */
	private void uploadIcon() {
		Request req = new Request("upload");

		req.params.put("sns_id", (String) Pref.load(getActivity(), "key_user_id"));
		// In edit mode a category is required, and the passed bitmap is sent unscaled under
		// "icon0" with that category id.
		if (mCurrentUploadMode == MODE_EDITICON_UPLOAD) {
			if (mCurrentCategoryId == -1) {
				Toast.makeText(getActivity(), R.string.select_category, Toast.LENGTH_SHORT).show();
				return;
			}
			UploadThemeItem uploadItem = null;
			String name = mEdtPackage.getText().toString().trim();
			uploadItem = getUploadThemeItem(mBackGround,name, mCurrentCategoryId);
			req.items.put("icon0", uploadItem);
		}

		// nCount numbers the keys "icon0", "icon1" and so on, counting only selected items that
		// have a picture path.
		int nCount = 0;
		for (IconCategoryItem item : mItems) {

			if (item.getSelected() && item.picturePath != null) {
				Bitmap bm = BitmapFactory.decodeFile(item.picturePath);
				// Each pack icon is scaled to 140 by 140 before encoding, and titled as the typed
				// name plus the icon's localized name.
				Bitmap scaled = Bitmap.createScaledBitmap(bm, 140, 140, false);
				UploadThemeItem uploadItem = null;
				String name = mEdtPackage.getText().toString().trim() + " " + getText(item.nameRes);
				uploadItem = getUploadThemeItem(scaled, name, item.id);
				String key = "icon" + nCount;
				req.items.put(key, uploadItem);
				nCount++;
			}
		}

		// An empty selection is refused except in edit mode, where the edited icon alone is
		// enough.
		if (nCount == 0 && mCurrentUploadMode != MODE_EDITICON_UPLOAD) {
			Toast.makeText(getActivity(), R.string.please_select_upload_icon, Toast.LENGTH_SHORT).show();
		} else {
			// A package preview is built only with more than three icons and a chosen wallpaper.
			if (nCount > 3 && mbSelectWallpaper) {

				// The preview starts from a 720 by 1280 cut of the wallpaper's top-left corner.
				Bitmap bm = Bitmap.createBitmap(mBackGround, 0, 0, 720, 1280);
				Canvas c = new Canvas(bm);
				Paint p = new Paint();
				int sx = 45;
				int sy = 108;
				int gabX = 170;
				int gabY = 178;
				int drawCount = 0;
				for (IconCategoryItem item : mItems) {
					if (item.getSelected()) {
						c.save();
						Bitmap iconbm = BitmapFactory.decodeFile(item.picturePath);
						Bitmap scaled = Bitmap.createScaledBitmap(iconbm, 134, 134, false);
						// Icons go four to a row: for drawCount 5, posX = 1 * 170 + 45 = 215 and
						// posY = 1 * 178 + 108 = 286, each icon drawn at 134 px.
						int posY = (drawCount / 4) * gabY + sy;
						int posX = (drawCount % 4) * gabX + sx;
						c.drawBitmap(scaled, posX, posY, p);
						c.restore();
						drawCount++;
					}
					// Drawing stops after 20 icons, which fills five rows of four.
					if (drawCount == 20) {
						break;
					}
				}
				long time = System.currentTimeMillis();
				String mSaveImageFilename = String.valueOf(time) + ".png";
				// The preview is written to a timestamp-named PNG and read back as bytes; if
				// saving fails the request goes out without "package_thumb".
				String path = saveImageFile(Bitmap.createScaledBitmap(bm, 720, 1280, false), mSaveImageFilename);
				if (path != null) {
					String name = mEdtPackage.getText().toString().trim() + "  package";
					UploadThemeItem item = getUploadThemeItem(BitmapHelper.fileToByteArray(path), name, 0);
					req.items.put("package_thumb", item);
				}
			} else {
				Log.d("tag", "no package");
			}
			// The wallpaper always goes with category id 2 on this path, unlike uploadCategory.
			if (mbSelectWallpaper) {

				String name = mEdtPackage.getText().toString().trim() + "  WallPaper";
				UploadThemeItem item = getUploadThemeItem(mBackGround, name, 2);
				req.items.put("wallpaper", item);
			}

			sendRequest(ServerList.SERVER_UPLOAD, req, mRequestUploadIconResultHandler);
			System.gc();
		}
	}

	/**
	 * Writes the bitmap as PNG into an "iconnect" folder on external storage and returns the full
	 * path, or null when the bitmap is null or writing throws.
	 */
	private String saveImageFile(Bitmap bm, String filename) {
		String imgPath = Environment.getExternalStorageDirectory() + "/iconnect/";
		File outputPath = new File(imgPath);
		if (!outputPath.exists())
			outputPath.mkdir();
		if (bm != null) {
			try {
				File file = new File(imgPath + filename);
				OutputStream out = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				Log.d("tag", "save Image " + imgPath + filename);
				return imgPath + filename;
			} catch (Exception e) {
				Log.d("tag", "save error");
				e.printStackTrace();
			}
		} else {
			Log.d("tag", "bm nulll");
		}
		return null;
	}

	/**
	 * Names of the server categories in the same order, so a list position from the dialog indexes
	 * mWallpaperCategoryItem directly.
	 */
	private String[] getCategoryList() {
		String[] list = new String[mWallpaperCategoryItem.length];
		int nCount = 0;
		for (CategoryItem item : mWallpaperCategoryItem) {
			list[nCount] = item.name;
			nCount++;
		}
		return list;
	}

	/**
	 * Lists the localized names of the catalogue icons as categories for the edited icon.
	 */
	private void showIconCategoryList() {
		String[] categoryList = new String[mItems.length];
		int nCount = 0;
		for (IconCategoryItem item : mItems) {
			categoryList[nCount] = getActivity().getResources().getText(item.nameRes).toString();
			nCount++;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, categoryList);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.select_category));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The icon's id is stored here, not the list position as in the wallpaper picker.
				mCurrentCategoryId = mItems[item].id;
				mCategorySelect.setText(categoryList[item]);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showWallpaperCategoryList() {
		// Without the server's category list there is nothing to choose from.
		if (mWallpaperCategoryItem == null) {
			Toast.makeText(getActivity(), R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
			return;
		}
		String[] categoryList = getCategoryList();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, categoryList);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.select_category));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The list position is stored; uploadCategory turns it into the category id.
				mCurrentCategoryId = item;
				mCategorySelect.setText(mWallpaperCategoryItem[item].name);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Grid tap: an unselected icon opens the crop viewer to pick its image, while a selected one
	 * is deselected but keeps its path, which uploadIcon then skips.
	 */
	@Override
	public void onItemClicked(int position) {
		
		String cate = "CATEGORY_" + mItems[position].id;
		Analytics.send(getActivity(), "ICON_UPLOAD_IN", cate);
		
		if (!mItems[position].getSelected()) {
			mCurrentEditPosition = position;
			openProfileCropView();
		} else {
			mItems[position].setSelected(false);
			Log.d("tag", "select");
		}

		mAdapter.notifyDataSetChanged();
	}
}
