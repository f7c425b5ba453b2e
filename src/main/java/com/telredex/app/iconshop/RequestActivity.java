/*
 * Base activity that runs network requests on an AsyncTask and hands each result to a Handler on
 * the main thread. Each sendRequest cancels the previously started task, wraps the request in a
 * Packet, sends it with PTSSession.sendPacket and posts the packet's data, or null on any failure,
 * as the message object. When facebookUrl is non-null, the request's img_url is first replaced by
 * the URL the HTTP connection ends at.
 */
package com.telredex.app.iconshop;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telredex.app.network.PTSSession;
import com.telredex.packet.pts.Packet;
import com.telredex.packet.pts.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class RequestActivity extends Activity {
	private AsyncTask<?, ?, ?> mCurrentSentTask;

	/**
	 * Opens a GET to strURL and returns the connection's final URL, which differs from strURL once
	 * redirects are followed; it is returned whatever the status code, and null if connecting
	 * throws.
	 */
	private String OpenHttpConnection(String strURL)
			throws IOException {

		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();

		String img_url = null;

		try {

			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();

			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				img_url = httpConn.getURL().toString();
			} else {
				Log.d("tag", "conn get Url null    " + httpConn.getURL().toString());
				img_url = httpConn.getURL().toString();
			}

		} catch (Exception ex) {
			Log.d("tag", "eee error");
			ex.printStackTrace();
		} finally {
			((HttpURLConnection) conn).disconnect();
		}
		return img_url;
	}
	
	public synchronized void sendRequest(final String serverUrl, final Object req, final Handler resultHandler, final String facebookUrl) {
		// Cancelling first means only the latest request's result reaches a handler; the earlier
		// task's onPostExecute posts nothing.
		cancelSentRequest();

		AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected Object doInBackground(Void... params) {
				Object data = null;
				try {
					Packet<?> result;
					// facebookUrl is only tested for null; its value is not read.
					if (facebookUrl != null) {
						Request request = (Request) req;
						String imgUrl = request.params.get("img_url");
						request.params.remove("img_url");
						request.params.put("img_url", OpenHttpConnection(imgUrl));
						
						Log.d("tag","img uu " + OpenHttpConnection(imgUrl));
						Log.d("tag", "imgUrl " +imgUrl);
						result = PTSSession.sendPacket(serverUrl, new Packet<Request>(request));

					} else {
						
						result = PTSSession.sendPacket(serverUrl, new Packet<Object>(req));
					}

					data = result.getData();
				} catch (Exception e) {
					Log.d("tag", "error");
				}
				return data;
			}

			@Override
			protected void onPostExecute(Object result) {
				// isCancelled skips delivery for a task cancelled by a newer sendRequest.
				if (!isCancelled() && resultHandler != null) {
					Message msg = resultHandler.obtainMessage();
					msg.obj = result;
					resultHandler.sendMessage(msg);
				}
			}
		};
		mCurrentSentTask = task;
		task.execute((Void) null);

	}
	
	/**
	 * Overload with no img_url rewriting.
	 */
	public synchronized void sendRequest(final String serverUrl, final Object req, final Handler resultHandler) {
		sendRequest(serverUrl, req, resultHandler, null);
	}

	/**
	 * cancel(true) may interrupt the running background thread; the reference is kept, and
	 * cancelling a finished task has no effect.
	 */
	public void cancelSentRequest() {
		if (mCurrentSentTask != null) {
			mCurrentSentTask.cancel(true);
		}
	}
}
