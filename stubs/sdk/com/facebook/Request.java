// Stand-in for the Facebook SDK 3 class com.facebook.Request: no network. A request is written to the log with its
// parameters, and its callback gets a Response without error; "me" answers with the stand-in account.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphUser;

public class Request {
	private static final String TAG = "Facebook";

	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * The session is ignored here; Facebook's Request takes its access token from it.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted(Session.account(), response);
			}
		});
	}

	public RequestAsyncTask executeAsync() {
		return new RequestAsyncTask(this).execute();
	}

	void run() {
		Log.i(TAG, httpMethod + " " + graphPath + " " + parameters);
		if (callback != null) {
			callback.onCompleted(new Response());
		}
	}
}
