/*
 * Email and password login screen that checks both fields locally and then sends a "user" request
 * to the main server through the inherited sendRequest. Each request names the Handler that
 * receives its answer: login results arrive as a result-code string, and find-id results arrive as
 * a response object keyed to the device id. On a successful login it stores the login type and
 * user id, then returns RESULT_OK to the caller. The find-password link only opens a dialog.
 */
package com.telredex.app.iconshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.views.CustomDialog;
import com.telredex.app.iconshop.views.DialogHelper;
import com.telredex.app.network.ServerList;
import com.telredex.packet.pts.DeviceInfo;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.Response;

public class LoginActivity extends RequestActivity {

	private EditText mEdtEmail;
	private EditText mEdtPw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.btn_find_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.showFindPassWordDialog(LoginActivity.this);
			}
		});

		findViewById(R.id.btn_find_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finding the ID sends only the device id, with no user input; the answer goes to
				// mRequestResultFindIdHandler.
				Request req = new Request("user");
				req.params.put("req", "request_user_id_find");
				req.params.put("device_id", DeviceInfo.getDeviceID(LoginActivity.this));
				sendRequest(ServerList.SERVER_MAIN, req, mRequestResultFindIdHandler);
			}
		});

		mEdtEmail = (EditText) findViewById(R.id.edt_email);
		mEdtPw = (EditText) findViewById(R.id.edt_password);

		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText(R.string.login);

		setUnderLine(getResources().getText(R.string.find_password).toString(), R.id.btn_find_password);
		setUnderLine(getResources().getText(R.string.find_id).toString(), R.id.btn_find_id);
	}

	private void setUnderLine(String data, int id) {
		SpannableString contentUnderline = new SpannableString(data);
		// The span runs from 0 to the full length, so the whole link text is underlined.
		contentUnderline.setSpan(new UnderlineSpan(), 0, contentUnderline.length(), 0);
		TextView textView = (TextView) findViewById(id);
		textView.setText(contentUnderline);
	}

	private Handler mRequestResultFindIdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null obj is treated as a network failure; a result_set of "0" means an id was
			// found.
			Response.ResponseUserIdFind res = (Response.ResponseUserIdFind) msg.obj;
			if (res != null) {
				if (res.result_set.equals("0")) {
					CustomDialog dlg = new CustomDialog(LoginActivity.this);
					dlg.setTitle(R.string.find_id);
					String contet = String.format(getResources().getText(R.string.find_id_desc).toString(), res.sns_id);
					SpannableString strSpan = new SpannableString(contet);
					// Locates the inserted id inside the formatted text so that only the id is
					// coloured white. For example, an id of length 9 found at index 12 is coloured
					// over characters 12 to 21.
					int startIndexTerms = contet.indexOf(res.sns_id);
					strSpan.setSpan(new ForegroundColorSpan(Color.WHITE),
							startIndexTerms,
							startIndexTerms + res.sns_id.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
					);
					((TextView) dlg.findViewById(R.id.content)).setText(strSpan);
					dlg.show();
				} else
					Toast.makeText(LoginActivity.this, R.string.not_match_id, Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(LoginActivity.this, R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
		}
	};

	private Handler mRequestResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The server result code is compared as a string: "0" means success, "-101" and "-102"
			// show the email and password hints, "-1" and null show the network message, and any
			// other code shows the unknown error.
			String result = (String) msg.obj;
			if (result != null) {
				if (result.equals("-101"))
					Toast.makeText(LoginActivity.this, R.string.check_email, Toast.LENGTH_SHORT).show();
				else if (result.equals("-1"))
					Toast.makeText(LoginActivity.this, R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
				else if (result.equals("-102"))
					Toast.makeText(LoginActivity.this, R.string.check_password, Toast.LENGTH_SHORT).show();
				else if (result.equals("0")) {
					Toast.makeText(LoginActivity.this, R.string.login_sucess, Toast.LENGTH_SHORT).show();
					Pref.save(LoginActivity.this, "key_login_type", "iconshop");
					// The email is read again from the field when the answer arrives, trimmed the
					// same way login() trimmed it.
					Pref.save(LoginActivity.this, "key_user_id", mEdtEmail.getText().toString().trim());
					Intent intent = new Intent();
					intent.putExtra("sign", true);
					// The caller receives RESULT_OK with "sign" set to true; no other outcome sets
					// a result.
					LoginActivity.this.setResult(Activity.RESULT_OK, intent);
					LoginActivity.this.finish();
				} else {
					Toast.makeText(LoginActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
			} else
				Toast.makeText(LoginActivity.this, R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
		}
	};

	private void login() {
		String id = mEdtEmail.getText().toString().trim();
		String pw = mEdtPw.getText().toString().trim();

		// After trimming, the password must be 8 to 32 characters with no inner spaces. A
		// 7-character or a 33-character password is rejected, and it is checked before the email,
		// so its hint wins when both fields are wrong.
		if (pw.length() < 8 || pw.length() > 32 || pw.contains(" ")) {
			Toast.makeText(this, R.string.check_pw, Toast.LENGTH_SHORT).show();
			return;
		}

		// trim removes only the outer spaces, so this extra test rejects any space left inside the
		// id.
		if (!Patterns.EMAIL_ADDRESS.matcher(id).matches() || id.contains(" ")) {
			Toast.makeText(this, R.string.invalid_id, Toast.LENGTH_SHORT).show();
			return;
		}

		Request req = new Request("user");
		req.params.put("req", "request_user_login");
		req.params.put("sns_id", id);
		req.params.put("password", pw);
		req.params.put("device_id", DeviceInfo.getDeviceID(this));
		// The answer is delivered to mRequestResultHandler as a result-code string.
		sendRequest(ServerList.SERVER_MAIN, req, mRequestResultHandler);
	}
}
