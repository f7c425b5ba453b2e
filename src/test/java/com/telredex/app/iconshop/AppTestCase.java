/*
 * Base for the Robolectric UI tests. Before each test it prepares the host through AppStart and
 * resets ThemeServer to its seed data. It gives subclasses a user's actions: launch, tap, log in,
 * and run a started activity. It also gives ways to run the main looper until a condition holds.
 * The send overloads post a Request through PTSSession as another phone would, so a test can
 * change or read server state without going through the app.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.network.PTSSession;
import com.telredex.app.network.ServerList;
import com.telredex.packet.pts.Packet;
import com.telredex.packet.pts.Request;
import com.telredex.stub.AppStart;
import com.telredex.stub.ThemeServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs' tests run the app as its users do: from MainFragmentActivity, with the stand-in theme
 * server (reset to its seed before each test) and the host's part done by AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void prepareHost() throws Exception {
		// Runs before every test, so each test starts from the same host state and seed data.
		AppStart.prepareHost();
		ThemeServer.reset();
	}

	/** Starts the app from its launcher activity; the tutorial counts as seen unless asked for. */
	protected MainFragmentActivity launch() {
		Pref.save(RuntimeEnvironment.getApplication(), Pref.KEY_BOOL_SHOW_TUTORIAL, true);
		return Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
	}

	/** Logs in as the seed user with this id, as LoginActivity leaves it. */
	protected void loginAs(String userId) {
		// Writes the same two Pref keys a login leaves, with no login screen and no server call.
		Pref.save(RuntimeEnvironment.getApplication(), Pref.KEY_USER_ID, userId);
		Pref.save(RuntimeEnvironment.getApplication(), Pref.KEY_LOGIN_TYPE, Pref.TYPE_LOGIN_ICONSHOP);
	}

	/** Runs the main looper until done holds; fails after 10 seconds. */
	protected void waitFor(BooleanSupplier done) throws InterruptedException {
		assertTrue("timed out", AppStart.runUntil(done));
	}

	/** Lets the app's requests and image loads run for a while. */
	protected void settle() throws InterruptedException {
		AppStart.runFor(500);
	}

	protected void tap(View v) throws InterruptedException {
		// performClick returns false when the view has no click listener, which fails the test
		// here.
		assertTrue("not clickable: " + v, v.performClick());
		// Idling then runs whatever the listener posted to the main looper.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	protected IconFragment top(MainFragmentActivity a) {
		return a.getCurrentFragment();
	}

	/** The next activity the app asked the host to start, or null. */
	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A request of another phone to the stand-in theme server, at url; its answer. */
	public static Object send(String url, Request r) {
		try {
			return PTSSession.sendPacket(url, new Packet<Request>(r)).getData();
		} catch (Exception e) {
			// Any network or parsing failure becomes an AssertionError, so callers need no catch
			// and fail at the call.
			throw new AssertionError(e);
		}
	}

	public static Object send(Request r) {
		return send(ServerList.SERVER_MAIN, r);
	}

	/** The same, built from its server type and params (name, value, ...). */
	public static Object send(String serverType, String... params) {
		Request r = new Request(serverType);
		// Params are read as pairs. For example ("user", "req", "x", "sns_id", "y") puts req=x and
		// sns_id=y. An odd count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < params.length; i += 2)
			r.params.put(params[i], params[i + 1]);
		return send(r);
	}

	/** Runs an activity the app started, as the host would. */
	protected <T extends Activity> T run(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
