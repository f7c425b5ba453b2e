/*
 * Shows a reply-entry screen for a theme, with an animated character and a text box pre-filled
 * with one of seven canned replies. The arguments supply the theme index, title and server type,
 * and a server type of "bg" swaps the title and description texts. Tapping the register button
 * sends an "sns" request carrying the user id from Pref, the reply text and the three argument
 * values. The handler turns the server's result code into a result bundle or a toast.
 */
package com.telredex.app.iconshop.icon;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.network.ServerList;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.Response;

public class ThemeReplyFragment extends IconFragment {
	private View mThisView;	
	private String mThemeIdx;
	private String mThemeTitle;
	private String mServerType;
	
	/**
	 * Seven string resources; the random pre-fill in onCreateView multiplies Math.random() by 7
	 * and truncates to an index from 0 to 6, so this array and that multiplier must change
	 * together.
	 */
	private int[] mReplyResource = new int[] {R.string.theme_reply_base1, R.string.theme_reply_base2, R.string.theme_reply_base3, R.string.theme_reply_base4, R.string.theme_reply_base5, R.string.theme_reply_base6, R.string.theme_reply_base7};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle b = getArguments();
		if (b != null) {
			mThemeIdx = b.getString("themeIdx");
			mServerType = b.getString("serverType");
			mThemeTitle = b.getString("themeTitle");
		}
		mThisView = inflater.inflate(R.layout.fragment_theme_reply, null);
		// Arguments may be absent; any type other than "bg", including null, gets the icon texts.
		if (mServerType != null && mServerType.equals("bg")) {
			((TextView) mThisView.findViewById(R.id.txt_title)).setText(R.string.theme_reply_bg_subtitle);
			((TextView) mThisView.findViewById(R.id.txt_reply_desc)).setText(R.string.bg_reply_content_desc);
		} else {
			((TextView) mThisView.findViewById(R.id.txt_title)).setText(R.string.theme_reply_subtitle);
			((TextView) mThisView.findViewById(R.id.txt_reply_desc)).setText(R.string.icon_reply_content_desc);
		}
		ImageView imgView = (ImageView)mThisView.findViewById(R.id.img_anim);
		imgView.setBackgroundResource(R.anim.reply_character_anim);
		// The cast holds only while R.anim.reply_character_anim is an animation-list drawable,
		// since getBackground returns what was set just above.
		AnimationDrawable frameAnimation =(AnimationDrawable) imgView.getBackground();
		frameAnimation.start();
		mThisView.findViewById(R.id.btn_regist_reply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input stops here with a toast; text made only of spaces still passes
				// because nothing is trimmed.
				if (((EditText)mThisView.findViewById(R.id.edt_reply)).getText().toString().length() < 1) {
					Toast.makeText(getActivity(), R.string.input_comment_error, Toast.LENGTH_SHORT).show();
					return;
				}
				Request req = new Request("sns");
				req.params.put("req", "request_reply");
				req.params.put("sns_id", (String)Pref.load(getActivity(), "key_user_id"));
				req.params.put("reply", ((EditText)mThisView.findViewById(R.id.edt_reply)).getText().toString());
				req.params.put("theme_idx", mThemeIdx);
				req.params.put("content", mServerType);
				req.params.put("title", mThemeTitle);
				// The reply comes back to mRequestResultThemeReplyHandler, which casts the message
				// object to Response.ResponseSnsList.
				sendRequest(ServerList.SERVER_MAIN, req, mRequestResultThemeReplyHandler);
			}
		});
		((EditText) mThisView.findViewById(R.id.edt_reply)).setText(mReplyResource[(int) (Math.random()*7)]);
		return mThisView;
	}

	private Handler mRequestResultThemeReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response.ResponseSnsList res = (Response.ResponseSnsList)msg.obj;
			if (res != null) {
				// Only three codes are handled: "0" passes the returned item under "reply" to
				// setResult with code 104, "-201" shows the duplicate-comment toast and "-1" shows
				// an unknown-error toast; any other code does nothing, and a null response is
				// reported as network trouble.
				if (res.result_set.equals("0")) {
					Bundle b = new Bundle();
					b.putSerializable("reply", res.sns_item);
					setResult(104, b);
				} else if (res.result_set.equals("-201")) {
					Toast.makeText(getActivity(), R.string.comment_overlap, Toast.LENGTH_SHORT).show();
				} else if (res.result_set.equals("-1")) {
					Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
