/*
 * Base fragment for screens hosted by MainFragmentActivity: it routes screen changes and results
 * through that activity, runs one network request at a time on an AsyncTask and covers it with a
 * loading dialog. sendRequest cancels any earlier task, shows the dialog, sends the packet through
 * PTSSession off the main thread and posts the reply to the caller's Handler.
 * startFragmentForResult and setResult leave the request code, result code and bundle in public
 * fields and then go through the activity. The hosting activity must be a MainFragmentActivity or
 * the casts throw.
 */
package com.telredex.app.iconshop.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.telredex.app.iconshop.MainFragmentActivity;
import com.telredex.app.iconshop.R;
import com.telredex.app.network.PTSSession;
import com.telredex.packet.pts.Packet;
import com.telredex.packet.pts.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class IconFragment extends Fragment {
	static final private float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;

	/**
	 * Only the latest task from sendRequest is kept here. cancelSentRequest cancels it, and
	 * onPostExecute checks isCancelled, so an older reply is never delivered after a newer request
	 * starts.
	 */
	private AsyncTask<?, ?, ?> mCurrentSentTask;
	
	public Bundle mSavedBundle;
	
	public int mResultCode = 0;

	public int mRequestCode = -1;

	public boolean mIsStartFragmentForResult = false;

	public ProgressDialog mDialog = null;

	public boolean handleOnBackPressed() {
		return false;
	};

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void startFragment(Class<?> fragment, Bundle b) {
		final MainFragmentActivity activity = (MainFragmentActivity) getActivity();
		activity.changeFragment(fragment, b);
	}
	
	/**
	 * The request code and flag are stored before changeFragment runs, so they are already set
	 * when the new screen appears.
	 */
	public void startFragmentForResult(Class<?> fragment, Bundle b, int requestCode) {
		mIsStartFragmentForResult = true;
		mRequestCode = requestCode;
		startFragment(fragment, b);
	}
	
	public void onFragmentResult(int requestCode, int resultCode, final Bundle b) {
	}
	
	/**
	 * The result and bundle are stored before the back step, because the back step is what ends
	 * this screen. b may be null, as InstallAppSelectorFragment passes.
	 */
	public void setResult(int result, final Bundle b) {
		mResultCode = result;
		mSavedBundle = b;
		
		MainFragmentActivity activity = (MainFragmentActivity) getActivity();
		activity.onBackPressed();
	}
	
	public void cancelSentRequest() {
		if (mCurrentSentTask != null) {
			mCurrentSentTask.cancel(true);
		}

	}
	/**
	 * Sends a GET to strURL and, on 200 OK, returns the URL the connection ended at, which can
	 * differ from the input after a redirect that HttpURLConnection follows. Any other status or a
	 * caught error falls through to return the input.
	 */
	private String OpenHttpConnection(String strURL) throws IOException {

		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();

		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();

			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return httpConn.getURL().toString();
			}
		} catch (Exception ex) {
		} finally {
			((HttpURLConnection) conn).disconnect();
		}
		// An address that can't be resolved is sent as given rather than as null.
		return strURL;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized void sendRequest(final String serverUrl, final Object req, final Handler resultHandler, final String facebookUrl) {
		// Cancelling first keeps at most one request in flight from this fragment.
		cancelSentRequest();
		showProgressDialog();

		AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
					Packet pkt = null;
					// In this case req must be a Request whose params hold img_url. That address
					// is swapped for the one OpenHttpConnection resolves, which needs the network
					// and so runs here on the background thread.
					if(facebookUrl != null) { // 페이스북 일때
						Request re = (Request) req;
						String imgUrl = re.params.get("img_url");
						re.params.remove("img_url");
						re.params.put("img_url", OpenHttpConnection(imgUrl));
					pkt = PTSSession.sendPacket(serverUrl, new Packet(re));
					}else
						pkt = PTSSession.sendPacket(serverUrl, new Packet(req));
					
					// The reply reaches the handler no sooner than 400 ms after the server
					// answers.
					Thread.sleep(400);

					return pkt.getData();
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("tag", "error");
					try{
					throw e;
					} catch(Exception ee){
						
					}
				}

				// On any error the handler receives null as msg.obj, so callers must accept a null
				// result.
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// A cancelled task neither posts nor hides the dialog, which leaves the dialog to
				// the newer request that replaced it.
				if (!isCancelled()) {
					if (resultHandler != null) {
						Message msg = resultHandler.obtainMessage();
						msg.obj = result;
						resultHandler.sendMessage(msg);
					}
					
					hideProgressDialog();
				}
			}
		};

		mCurrentSentTask = task;
		task.execute((Void[]) null);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized void sendRequest(final String serverUrl, final Object req, final Handler resultHandler) {
		sendRequest(serverUrl, req, resultHandler, null);
	}

	public void showProgressDialog() {
		
		// A dialog still up for a cancelled request goes before mDialog is replaced.
		hideProgressDialog();
		try {
	        LayoutInflater infalter = LayoutInflater.from(getActivity());
			View v = infalter.inflate(R.layout.loading, null);
			ImageView imgView = (ImageView)v.findViewById(R.id.img_loading);
			imgView.setBackgroundResource(R.anim.loading_anim);
			AnimationDrawable frameAnimation = (AnimationDrawable) imgView.getBackground();
			frameAnimation.start();
			
			// The dialog's content is swapped for the animated loading view, so the text given to
			// show() is not what appears. setCancelable(false) stops back presses from closing it
			// while the request runs.
			mDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getText(R.string.loading), true);
			mDialog.setContentView(v);
			mDialog.setCancelable(false);
			
		} catch (Exception e) {
		}
	}

	public void hideProgressDialog() {
		try {
			if (mDialog != null)
				mDialog.dismiss();
		} catch (Exception e) {
		}
	}

	/** hdpi 기준 픽셀 값을 현재 밀도의 픽셀로 계산 */
	public int DPFromPixel(int px) {
		// Treats px as a size drawn for density 1.5. For example, 30 px on a 3.0 screen gives 30 /
		// 1.5 * 3 = 60, and on a 1.5 screen it stays 30. The cast truncates.
		float density = getActivity().getResources().getDisplayMetrics().density;
		return (int) (px / DEFAULT_HDIP_DENSITY_SCALE * density);
	}

	/** dp 에서 px 로 구하기 */
	public float PxFromDp(float dp) {
		// For example, 10 dp at density 2.0 gives 20 px. Unlike DPFromPixel, the result is not
		// truncated.
		float density = getActivity().getResources().getDisplayMetrics().density;
		return dp * density;
	}

}
