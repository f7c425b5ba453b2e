// Stand-in for the Facebook SDK 3 class com.facebook.Session: no network and no login screen. Opening signs in the one
// stand-in account named by the system properties facebook.stub.id and facebook.stub.name (without an id it ends in
// CLOSED_LOGIN_FAILED); requested permissions are granted. State changes reach the callbacks on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		/**
		 * The context is ignored here, unlike in Facebook's Builder, which reads the application
		 * id from the manifest through it.
		 */
		public Builder(Context context) {
		}

		/**
		 * The id is dropped here, while Facebook's Session keeps it for login.
		 */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	/**
	 * The stand-in opens no login activity, so the activity or fragment is not kept.
	 */
	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest(Fragment fragment) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		/**
		 * The activity is dropped here, while Facebook's request keeps it to start the login
		 * screen.
		 */
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * The stand-in keeps no token, so there is nothing to save.
	 */
	public static void saveSession(Session session, Bundle bundle) {
	}

	/**
	 * Nothing is saved, so nothing is restored.
	 */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		return null;
	}

	/**
	 * The stand-in account, or null when facebook.stub.id is not set.
	 */
	static GraphUser account() {
		final String id = System.getProperty("facebook.stub.id");
		final String name = System.getProperty("facebook.stub.name");
		if (id == null) {
			return null;
		}
		return new GraphUser() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getName() {
				return name;
			}
		};
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void openForRead(OpenRequest openRequest) {
		if (openRequest.callback != null) {
			addCallback(openRequest.callback);
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (account() != null) {
					setState(SessionState.OPENED, null);
				} else {
					setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("facebook.stub.id is not set"));
				}
			}
		});
	}

	public void requestNewPublishPermissions(final NewPermissionsRequest newPermissionsRequest) {
		post(new Runnable() {
			@Override
			public void run() {
				permissions.addAll(newPermissionsRequest.permissions);
				setState(SessionState.OPENED_TOKEN_UPDATED, null);
			}
		});
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		if (!isClosed()) {
			setState(SessionState.CLOSED, null);
		}
	}

	/**
	 * The stand-in starts no login activity, so no result is its own.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		// A callback may add another one while they are being called.
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}

	private void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
