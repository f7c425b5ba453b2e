/*
 * Shows and submits the profile edit form, choosing a layout with password fields or one without
 * from the "snstype" argument. onCreateView inflates the layout, binds the fields through
 * initIconShopUser or initSnsUser, and, for an existing user, asks the server for current values
 * that mRequestResultUserInfoHandler writes into the form. The register button validates the
 * nickname and any password change, attaches a newly cropped photo and sends request_user_modify,
 * whose result code mRequestResultHandler turns into a toast. The photo path comes back from
 * ProfileCropViewer through onActivityResult.
 */
package com.telredex.app.iconshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.maker.ProfileCropViewer;
import com.telredex.app.network.ServerList;
import com.telredex.app.util.BitmapHelper;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.Response;

import java.io.File;

public class ProfileEditFragment extends IconFragment {

	/**
	 * Set from the "newuser" argument; with no argument bundle it stays true, and with a bundle
	 * lacking the key getBoolean gives false.
	 */
	private boolean mNewUser=true;
	/**
	 * null or "iconshop" selects the password layout; any other value selects the layout without
	 * passwords and is sent as sns_type.
	 */
	private String mSnsType=null;
	private String mProfileUrl=null;
	private View mThisView;
	public ArrayAdapter<String> mSpinnerAdapter=null;

	/**
	 * Path returned by ProfileCropViewer; non-null marks the photo as changed, so submit uploads
	 * the image shown in mImgProfile.
	 */
	private String mStringImagePath=null;
	private static final int RESULT_LOAD_IMAGE = 102;

	//non sns user
	private EditText mEdtCurrentPw;
	/**
	 * Bound only by initIconShopUser; the submit path reads them under the same snstype test that
	 * chose that layout.
	 */
	private EditText mEdtNewPw;
	private EditText mEdtNewPwRepeat;

	//sns , non sns user
	private ImageView mImgProfile;
	private EditText mEdtNickName;
	private TextView mTxtCountry;
	private EditText mEdtHomePage;
	private RadioGroup mGenderGroup;
	
	/**
	 * Receives the server's result code as a string: "0" shows success and leaves through the
	 * activity's back handling, "-104" and "-102" show the nickname and password messages,
	 * anything else the failure message; a null result shows nothing.
	 */
	private Handler mRequestResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String)msg.obj;
			if(result != null) {
				if(result.equals("0")) {
					Toast.makeText(getActivity(), R.string.profile_edit_sucess, Toast.LENGTH_SHORT).show();
					getActivity().onBackPressed();
				} else if(result.equals("-104")) {
					Toast.makeText(getActivity(), R.string.exist_nickname, Toast.LENGTH_SHORT).show();
				} else if(result.equals("-102")) {	
					Toast.makeText(getActivity(), R.string.check_password, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), R.string.profile_edit_faild, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/**
	 * Fills the form from a ResponseUserModifyView; any gender other than "f" checks male.
	 */
	private Handler mRequestResultUserInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response.ResponseUserModifyView res = (Response.ResponseUserModifyView)msg.obj;
			if(res != null) {
				Log.d("tag","res not null "+res.user_name);
				mEdtNickName.setText(res.user_name);
				mTxtCountry.setText(res.nation);
				mEdtHomePage.setText(res.home_page);
				
				if(res.gender.equals("f"))
					((RadioButton)mThisView.findViewById(R.id.female)).setChecked(true);
				else
					((RadioButton)mThisView.findViewById(R.id.male)).setChecked(true);
			} else {
				Log.d("tag","res null");
			}
		}
	};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Bundle b = getArguments();
		if(b != null) {
			mSnsType = b.getString("snstype");
			mNewUser = b.getBoolean("newuser");
			mProfileUrl = b.getString("profile");
		}
		
		if(mSnsType != null) {
			if(mSnsType.equals("iconshop") ) {
				mThisView = inflater.inflate(R.layout.fragment_profile_edit_with_iconshop_user, null);
				initIconShopUser();
			}
			else {
				mThisView = inflater.inflate(R.layout.fragment_profile_edit_with_sns_user, null);
				initSnsUser();
			}
		}
		else {
			mThisView = inflater.inflate(R.layout.fragment_profile_edit_with_iconshop_user, null);
			initIconShopUser();
		}
		
		((TextView)mThisView.findViewById(R.id.txt_title)).setText(R.string.subtitle_edit);
		mThisView.findViewById(R.id.btn_regist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the modify request from the form; each failed check shows a toast and
				// returns before anything is sent.
				Request req = new Request("user");
				req.params.put("req", "request_user_modify");
				req.params.put("sns_id", (String) Pref.load(getActivity(), "key_user_id"));
				req.params.put("nation", mTxtCountry.getText().toString());
				req.params.put("home_page", mEdtHomePage.getText().toString());
				req.params.put("sns_type", mSnsType);
				
				String gender;
				if(mGenderGroup.getCheckedRadioButtonId() == R.id.male)
					gender = "m";
				else
					gender = "f";
				req.params.put("gender", gender);
				
				// A current password of 8 to 32 characters without spaces requests a change, and
				// the new one must match the repeat and meet the same rule; otherwise a non-empty
				// new password is rejected. Example: current "" and new "" pass with no password
				// params.
				if(mSnsType == null || mSnsType.equals("iconshop")) {
					String currentPw = mEdtCurrentPw.getText().toString().trim();
					String newPw = mEdtNewPw.getText().toString().trim();
					
					if(currentPw.length() >= 8 && currentPw.length() <= 32 && !currentPw.contains(" ")) {
						if(newPw.equals(mEdtNewPwRepeat.getText().toString()) && newPw.length() >= 8 && newPw.length() <= 32 && !newPw.contains(" ")) {
							req.params.put("current_password", currentPw);
							req.params.put("new_password", newPw);
						} else {
							Toast.makeText(getActivity(), R.string.check_password, Toast.LENGTH_SHORT).show();
							return ;
						}
					}
					else if(newPw.length() != 0) {
						Toast.makeText(getActivity(), R.string.check_password, Toast.LENGTH_SHORT).show();
						return ;
					}
				}

				
				String name = mEdtNickName.getText().toString();
				// Nickname must be 2 to 12 characters, untrimmed: "A" is rejected, a 12-letter
				// name accepted.
				if(name.equals("")||name.length() < 2||name.length() > 12) {
					Toast.makeText(getActivity(), R.string.invalid_nick, Toast.LENGTH_SHORT).show();
					return ;
				} else {
					req.params.put("user_name", mEdtNickName.getText().toString());
				}
				
				if(mStringImagePath != null) {
					// Re-encodes the bitmap in mImgProfile, which onActivityResult decoded from
					// the picked file.
					req.imageData = BitmapHelper.bitmapToByteArray(((BitmapDrawable)mImgProfile.getDrawable()).getBitmap());
				}
				//키보드 내리기
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEdtNickName.getWindowToken(), 0);
				
				sendRequest(ServerList.SERVER_MAIN, req, mRequestResultHandler);
			}
		});
		

		// Countries are picked in a dialog; the adapter is built once per view creation and reused
		// by showCountryList.
		String[] countryList = getResources().getStringArray(R.array.country_array);
		mSpinnerAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, countryList);	
		mTxtCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCountryList();
			}
		
		});
		
		// not new user
		if(!mNewUser) {
			// Existing users get a request_user_modify_view whose response fills the form later,
			// after this view is returned.
			Request req = new Request("user");
			req.params.put("req", "request_user_modify_view");
			req.params.put("sns_id", (String) Pref.load(getActivity(), "key_user_id"));
			sendRequest(ServerList.SERVER_MAIN, req, mRequestResultUserInfoHandler);
			Log.d("tag", "send Request");
		} else {
			Log.d("tag", "send Request no");
		}
		
		return mThisView;
    }

	/**
	 * Tapping a row closes the dialog and copies that country into mTxtCountry, which submit sends
	 * as nation.
	 */
	private void showCountryList() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.select_country));
		builder.setAdapter(mSpinnerAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				mTxtCountry.setText(mSpinnerAdapter.getItem(item));
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Binds the fields of the layout without passwords and loads the existing profile image from
	 * mProfileUrl if given.
	 */
	private void initSnsUser() {
		mImgProfile = (ImageView)mThisView.findViewById(R.id.img_profile);
		mEdtNickName= (EditText)mThisView.findViewById(R.id.edt_name);
		mTxtCountry = (TextView)mThisView.findViewById(R.id.txt_country);
		mEdtHomePage = (EditText)mThisView.findViewById(R.id.edt_homepage);
		mGenderGroup = (RadioGroup)mThisView.findViewById(R.id.radiogroup_gender);
		mEdtNickName.setEnabled(true);
		
		mImgProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ProfileCropViewer.class); 
				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		});
		
		if(mProfileUrl != null) {
			ImageManager2.getInstance(getActivity()).displayImage(mImgProfile, mProfileUrl);
		}
	}
	
	/**
	 * Same binding as initSnsUser plus the three password fields that submit reads for iconshop or
	 * unspecified users.
	 */
	private void initIconShopUser() {
		mImgProfile = (ImageView)mThisView.findViewById(R.id.img_profile);
		mEdtNickName= (EditText)mThisView.findViewById(R.id.edt_name);
		mTxtCountry = (TextView)mThisView.findViewById(R.id.txt_country);
		mEdtHomePage = (EditText)mThisView.findViewById(R.id.edt_homepage);
		mEdtCurrentPw = (EditText)mThisView.findViewById(R.id.edt_current_password);
		mEdtNewPw = (EditText)mThisView.findViewById(R.id.edt_password);
		mEdtNewPwRepeat = (EditText)mThisView.findViewById(R.id.edt_repeat_password);
		mGenderGroup = (RadioGroup)mThisView.findViewById(R.id.radiogroup_gender);
		mEdtNickName.setEnabled(true);
		
		mImgProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ProfileCropViewer.class); 
				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		});
		
		if(mProfileUrl != null) {
			ImageManager2.getInstance(getActivity()).displayImage(mImgProfile, mProfileUrl);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The path is stored before the file check, so any returned path marks the photo as
		// changed.
		if (resultCode == Activity.RESULT_OK && requestCode == RESULT_LOAD_IMAGE) {
			mStringImagePath = data.getStringExtra("profile");
			if(mStringImagePath !=null) {
				File imgFile = new  File(mStringImagePath);
				if(imgFile.exists()) {
				    Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					mImgProfile.setImageBitmap(bm);
				}
			}
		}
	}
}
