/*
 * Offers three login paths and reports the outcome to its caller through the activity result. The
 * own-account and sign-up paths run in LoginActivity and SignActivity, and their results come back
 * through onActivityResult. On the Facebook path, the button opens a session and mStatusCallback
 * fetches the user once it is open. snsLogin then posts that user to the main server, and
 * mRequestResultHandler turns the answer into saved preferences and a result. mSnsId is shared
 * between snsLogin and the handler, so the handler always stores the id of the last user sent.
 */
package com.telredex.app.iconshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.network.ServerList;
import com.telredex.packet.pts.Request;

/**
 * Login choice: own account, sign-up or Facebook. Ends with RESULT_OK once logged in, or with
 * RESULT_NEW_SNS_USER and the extra "snstype" for a Facebook user the server has just registered,
 * so that MainFragment asks for the profile.
 */
public class LoginSelectorActivity extends RequestActivity {

	/**
	 * Request codes let onActivityResult tell which child screen returned; they only need to
	 * differ from each other.
	 */
	private static final int REQUEST_LOGIN = 1;
	private static final int REQUEST_SIGN = 2;
	/**
	 * Package-private so other classes of this package can match the result code; 103 differs from
	 * RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	static final int RESULT_NEW_SNS_USER = 103;

	private String strAppId = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Set by snsLogin before the request goes out and read by the result handler when it saves
	 * key_user_id.
	 */
	private String mSnsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginselector);

		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginSelectorActivity.this, LoginActivity.class), REQUEST_LOGIN);
			}
		});

		findViewById(R.id.btn_sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginSelectorActivity.this, SignActivity.class), REQUEST_SIGN);
			}
		});

		findViewById(R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new session is built on every tap and made active, replacing any session from
				// an earlier tap.
				Session session = new Session.Builder(LoginSelectorActivity.this).setApplicationId(strAppId).build();
				// The session must be the active one so that onActivityResult can forward the login
				// result to it.
				Session.setActiveSession(session);
				session.openForRead(new Session.OpenRequest(LoginSelectorActivity.this).setCallback(mStatusCallback));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Facebook login screen reports back through this method as well, so the active
		// session gets every result before the request codes are checked.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);

		// LoginActivity and SignActivity have already saved the user.
		if ((requestCode == REQUEST_LOGIN || requestCode == REQUEST_SIGN) && resultCode == Activity.RESULT_OK) {
			// The child's data intent is passed on unchanged, so any extras it set reach this
			// activity's caller.
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// The callback can run more than once as the session's state changes; only OPENED and
			// CLOSED_LOGIN_FAILED act, and every other state is ignored.
			if (state == SessionState.OPENED) {
				// One asynchronous Graph "me" request; onCompleted runs when it returns, and only
				// a non-null user goes on to the server.
				com.facebook.Request.newMeRequest(session, new com.facebook.Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, com.facebook.Response response) {
						if (user != null) {
							snsLogin(user);
						} else {
							Toast.makeText(LoginSelectorActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
						}
					}
				}).executeAsync();
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				Toast.makeText(LoginSelectorActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Sends the Facebook user to the server. img_url is the profile picture's address, which
	 * sendRequest resolves to the picture it redirects to.
	 */
	private void snsLogin(GraphUser user) {
		mSnsId = user.getId();
		String imgUrl = "http://graph.facebook.com/" + mSnsId + "/picture?type=large";

		// A "user" request tagged REQ_SNS_LOGIN, with the Facebook id, display name, login type
		// and picture address as parameters.
		Request req = new Request("user");
		req.params.put("req", Request.REQ_SNS_LOGIN);
		req.params.put("sns_id", mSnsId);
		req.params.put("user_name", user.getName());
		req.params.put("sns_type", Pref.TYPE_LOGIN_FACEBOOK);
		req.params.put("img_url", imgUrl);
		// The answer arrives in mRequestResultHandler as msg.obj; imgUrl is also given to
		// sendRequest as its last argument.
		sendRequest(ServerList.SERVER_MAIN, req, mRequestResultHandler, imgUrl);
	}

	/**
	 * "0" is a known user and "1" a new one; both are logged in.
	 */
	private Handler mRequestResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast to String; a null there means no answer came and leads to the
			// network toast at the end.
			String result = (String) msg.obj;
			if (result != null) {
				if (result.equals("0") || result.equals("1")) {
					Toast.makeText(LoginSelectorActivity.this, R.string.login_sucess, Toast.LENGTH_SHORT).show();
					// Login type and user id are saved before the result is set, so the caller
					// already finds the login stored when this screen closes.
					Pref.save(LoginSelectorActivity.this, "key_login_type", Pref.TYPE_LOGIN_FACEBOOK);
					Pref.save(LoginSelectorActivity.this, "key_user_id", mSnsId);
					if (result.equals("0")) {
						setResult(Activity.RESULT_OK);
					} else {
						Intent intent = new Intent();
						intent.putExtra("snstype", Pref.TYPE_LOGIN_FACEBOOK);
						// Only a new user gets the intent, with "snstype" set to the Facebook
						// type.
						setResult(RESULT_NEW_SNS_USER, intent);
					}
					finish();
				} else {
					// Any answer string other than "0" or "1" keeps this screen open with an error
					// toast.
					Toast.makeText(LoginSelectorActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
			} else
				Toast.makeText(LoginSelectorActivity.this, R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
		}
	};
}
