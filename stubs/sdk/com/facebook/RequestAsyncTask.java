// Stand-in for the Facebook SDK 3 class com.facebook.RequestAsyncTask: no network; the request is run on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

/**
 * A plain class here, whereas Facebook's class extends AsyncTask.
 */
public class RequestAsyncTask {
	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	public RequestAsyncTask execute() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				request.run();
			}
		});
		return this;
	}
}
