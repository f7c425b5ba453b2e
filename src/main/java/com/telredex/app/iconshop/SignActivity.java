/*
 * Runs a sign-up form that collects an email id, a password entered twice, a nickname, a home
 * page, a country picked from a dialog, a gender and an optional profile image returned by
 * ProfileCropViewer. signApps checks the password, then the email, then the nickname, and stops at
 * the first failure with a toast. When all three pass, it fills a "user" Request and hands it to
 * the inherited sendRequest together with mRequestResultHandler. The handler turns the server's
 * result code into a message. On "0" it stores the login type and id, then finishes with RESULT_OK
 * and a "sign" extra set to true.
 */
package com.telredex.app.iconshop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.maker.ProfileCropViewer;
import com.telredex.app.network.ServerList;
import com.telredex.app.util.BitmapHelper;
import com.telredex.packet.pts.DeviceInfo;
import com.telredex.packet.pts.Request;

import java.io.File;

public class SignActivity extends RequestActivity {
	
	/**
	 * Request code for the crop viewer, matched again in onActivityResult.
	 */
	private static final int RESULT_LOAD_IMAGE = 102;
	private 	EditText mEdtId;
	private 	EditText mEdtPassword;
	private 	EditText mEdtRepeatPassword;
	private EditText mEdtHomePage;
	private 	EditText mEdtNickName;
	private TextView mTxtCountry;
	
		
	/**
	 * Holds the names from country_array and supplies the rows of the country dialog in
	 * showCountryList.
	 */
	public ArrayAdapter<String> mSpinnerAdapter = null;
	public boolean mIsStartFragmentForResult= false;
	
	private	
	RadioGroup mGenderGroup; 
	
	private ImageView mImgProfile;
	/**
	 * Becomes non-null once the crop viewer returns a path. signApps uses it as the signal to
	 * attach image bytes.
	 */
	private	String      mStringImagePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sign);
		mEdtId = (EditText)findViewById(R.id.edt_email);
		mEdtPassword = (EditText)findViewById(R.id.edt_password);
		mEdtRepeatPassword = (EditText)findViewById(R.id.edt_repeat_password);
		mEdtHomePage = (EditText)findViewById(R.id.edt_homepage);
		mTxtCountry = (TextView)findViewById(R.id.txt_country);
		mImgProfile = (ImageView)findViewById(R.id.img_profile);

		
		mEdtNickName = (EditText)findViewById(R.id.edt_name);
		mGenderGroup = (RadioGroup)findViewById(R.id.radiogroup_gender);

			
		// The country field is filled by choosing from a list rather than by typing.
		mTxtCountry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCountryList();
				
			}
		});
		
		mImgProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent  i = new Intent(SignActivity.this, ProfileCropViewer.class);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
				
			}
		});
		
		findViewById(R.id.btn_regist).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				signApps();
			}
		});
		
		String[] countryList = getResources().getStringArray(R.array.country_array);
		
		
		mSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
					countryList);
		
		
		((TextView) findViewById(R.id.txt_title)).setText(R.string.subtitle_join);
		
		initAgreementText();
	}
	
	private void initAgreementText() {
		TextView tv = (TextView)findViewById(R.id.txt_agreement);
		
		String terms = getString(R.string.terms);
		String policy = getString(R.string.privacy_policy);
		
		// Inserts the terms and policy names into the agreement sentence. indexOf then finds the
		// first occurrence of each name, so every link span covers exactly that word.
		String agreementText = getString(R.string.summary_agreement_text, terms, policy);
		
		SpannableString strSpan = new SpannableString(agreementText);
		
		int startIndexTerms = agreementText.indexOf(terms);
		strSpan.setSpan(new URLSpan("http://service.example/personnal_info.view"), startIndexTerms, startIndexTerms+terms.length(), 
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		int startIndexPolicy = agreementText.indexOf(policy);
		strSpan.setSpan(new URLSpan("http://service.example/conditions_info.view"), startIndexPolicy, startIndexPolicy+policy.length(), 
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		tv.setText(strSpan);
		// LinkMovementMethod makes the URLSpans respond to taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void showCountryList()
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getResources().getString(R.string.select_country));
	    builder.setAdapter(mSpinnerAdapter,new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog,int item) {
	            dialog.dismiss();
	            // The chosen row's text is later sent as the "nation" parameter.
	            mTxtCountry.setText(mSpinnerAdapter.getItem(item));
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
			// Only a successful result for this request code is handled, so a cancelled pick keeps
			// the previous image and path.
			if (resultCode == RESULT_OK
					&& requestCode == RESULT_LOAD_IMAGE) {
				
				// The "profile" extra carries a file path. If that file does not exist, the path
				// is still kept but the image view is not updated.
				mStringImagePath = data.getStringExtra("profile");
				if (mStringImagePath != null) {
					File imgFile = new File(mStringImagePath);
		            if(imgFile.exists()){ 
		            	    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		            	    mImgProfile.setImageBitmap(myBitmap);
		            }
					Log.d("tag", "filePath " + mStringImagePath);
				}else
				{
					Log.d("tag", "profile Image Null");
				}
			}
			
	}
	
	
	/**
	 * The server result arrives as a String in msg.obj. A null result gets the same "network
	 * unstable" message as "-1", and any unlisted code gets the generic error.
	 */
	private Handler mRequestResultHandler = 
			new Handler(){
				public void handleMessage(Message msg) 
				{
					String result = (String)msg.obj;
					if (result != null){
						if(result.equals("-101")) Toast.makeText(SignActivity.this, R.string.exist_email, Toast.LENGTH_SHORT).show();
						else if(result.equals("-1")) Toast.makeText(SignActivity.this, R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
						else if(result.equals("-103")) Toast.makeText(SignActivity.this, R.string.exist_device, Toast.LENGTH_SHORT).show();
						else if(result.equals("-104")) Toast.makeText(SignActivity.this, R.string.exist_nickname, Toast.LENGTH_SHORT).show();
						else if(result.equals("0")) {
							Toast.makeText(SignActivity.this, R.string.regist_sucess, Toast.LENGTH_SHORT).show(); 
							// Stores the trimmed email from the form as the user id, so it matches
							// the value sent as sns_id.
							Pref.save(SignActivity.this, "key_login_type", "iconshop");
							Pref.save(SignActivity.this, "key_user_id", mEdtId.getText().toString().trim());
							
							Intent i = new Intent();
							i.putExtra("sign", true);
							setResult(RESULT_OK, i);
							finish();				
						}
						else Toast.makeText(SignActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show(); 						
					}
					else Toast.makeText(SignActivity.this, R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
				}
			};
	
	private void signApps() {
		
		String id = mEdtId.getText().toString().trim();
		String pw = mEdtPassword.getText().toString();
		String name = mEdtNickName.getText().toString();
		
		// The password must equal the repeat entry, be 8 to 32 characters long and contain no
		// spaces. For example, "abc12345" (8 characters) passes and "abc1234" (7) fails. It is not
		// trimmed.
		if(pw.equals(mEdtRepeatPassword.getText().toString())==false || pw.length() < 8 || pw.length() > 32 || pw.contains(" "))
		{
			Toast.makeText(this, R.string.check_pw, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The id was trimmed above, so only spaces inside it are caught here.
		if(!(Patterns.EMAIL_ADDRESS.matcher(id).matches()) || id.contains(" "))
		{
			Toast.makeText(this, R.string.invalid_id, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The nickname is not trimmed and must be 2 to 12 characters with no spaces. For example,
		// "ab" passes, "a" fails, and " ab" fails because of its space.
		if(name.equals("")==true || name.contains(" ")|| (name.length() < 2) || (name.length() > 12) )
		{
			Toast.makeText(this, R.string.invalid_nick, Toast.LENGTH_SHORT).show();
			return;
		}
		
		Request req = new Request("user");	
		
		req.params.put("req", "request_user_join");
		req.params.put("device_id", DeviceInfo.getDeviceID(this));
		req.params.put("sns_id", id);
		req.params.put("user_name", mEdtNickName.getText().toString());
		// Sends the untrimmed password, the same text that was validated above.
		req.params.put("password", mEdtPassword.getText().toString());
		req.params.put("nation", mTxtCountry.getText().toString());
		req.params.put("home_page", mEdtHomePage.getText().toString());
		
		// Any checked id other than male, including none checked, sends "f".
		if(mGenderGroup.getCheckedRadioButtonId()== R.id.male){
			req.params.put("gender", "m");
		}else
		{
			req.params.put("gender", "f");
		}
		
		
		if(mStringImagePath != null)
		{
			// The bytes come from the bitmap currently shown in mImgProfile, not from re-reading
			// the file at the stored path.
			req.imageData = BitmapHelper.bitmapToByteArray(((BitmapDrawable)(mImgProfile.getDrawable())).getBitmap());
		}	
		
		sendRequest(ServerList.SERVER_MAIN, req, mRequestResultHandler);
	}

}
