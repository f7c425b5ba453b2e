/*
 * Shows a push message on its own screen and passes its link on when OK is pressed. onCreate reads
 * the title, description and url extras from the starting intent. The OK listener first hands the
 * url to SchemeParser.parseAndRun and calls BrowserUtil.openBrowser only when that returns false,
 * so one link never opens twice.
 */
package com.telredex.app.iconshop;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telredex.app.util.BrowserUtil;
import com.telredex.app.util.SchemeParser;

/**
 * The system push popup started by IconPlayBroadcastReceiver with the extras title, desc and url.
 * OK opens the url and closes; cancel only closes.
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_dialog);

		// Read once and captured by the OK listener, so the button always uses the url the screen
		// was started with.
		final String url = getIntent().getStringExtra("url");
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.desc)).setText(getIntent().getStringExtra("desc"));

		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// iconplay links open in the app; any other link opens in the browser.
				if (!SchemeParser.parseAndRun(DialogActivity.this, Uri.parse(url))) {
					BrowserUtil.openBrowser(DialogActivity.this, url);
				}
				// finish runs whichever way the link was handled, including when no handler opened
				// it.
				finish();
			}
		});

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
