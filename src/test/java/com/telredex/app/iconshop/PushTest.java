/*
 * Robolectric tests of the push alerts driven by IconPlayBroadcastReceiver. A START broadcast arms
 * an alarm chain, and each tick asks the stub server for news, then shows notifications and a
 * popup. A STOP broadcast cancels the alarm. The hour is controlled by moving the default time
 * zone, and the stub server is reset afterwards so its seed matches the new clock. Later ticks are
 * driven by firing the next scheduled alarm through the shadow AlarmManager. Results are read from
 * the shadow NotificationManager and the activities started.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.mypage.UserNotyFragment;
import com.telredex.app.iconshop.receiver.IconPlayBroadcastReceiver;
import com.telredex.app.network.ServerList;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.SnsItem;
import com.telredex.packet.pts.UploadThemeItem;
import com.telredex.stub.ThemeServer;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** JOBS.md 32, 33: push alerts and opening their notification. */
public class PushTest extends AppTestCase {
	/**
	 * Captured when the test instance is built, before any test changes the zone, and put back
	 * after each test.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Puts the phone (and the server beside it) in a zone where it is now this hour, then reloads the seed. */
	private void hour(int h) throws Exception {
		// Picks the whole-hour offset from UTC at which the local hour equals h, folded into -12
		// to +11. For example, at UTC hour 3 with h 12: floorMod(12 - 3 + 12, 24) is 21, minus 12
		// gives 9, and 3 + 9 is 12.
		int offset = Math.floorMod(h - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
		// "%+03d" gives a signed two-digit hour, such as "+09" or "-05".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		// The stub server's seed is reloaded under the new default zone.
		ThemeServer.reset();
	}

	/**
	 * Sends the same follow request as PeopleTestCase.follow, built by hand because this class
	 * extends AppTestCase directly.
	 */
	private static void follow(String follower, String following) throws Exception {
		Request r = new Request("user");
		r.params.put("req", "request_following");
		r.params.put("follower_sns_id", follower);
		r.params.put("following_sns_id", following);
		r.params.put("follow_type", "theme");
		send(ServerList.SERVER_MAIN, r);
	}

	/** On other phones: Jun follows Mina, Mina follows Jun, and Jun uploads a new icon. */
	private void news() throws Exception {
		follow("jun@example.com", "mina@example.com");
		follow("mina@example.com", "jun@example.com");
		Request r = new Request("upload");
		r.params.put("sns_id", "jun@example.com");
		UploadThemeItem icon = new UploadThemeItem();
		icon.title = "Night sms";
		icon.categoryId = 3;
		icon.imageData = new byte[] { 1, 2, 3 };
		r.items.put("icon3", icon);
		// The upload goes to SERVER_UPLOAD rather than SERVER_MAIN; the theme notification below
		// names this upload.
		send(ServerList.SERVER_UPLOAD, r);
		// The login comes last, so the ticks look for news for the logged-in user.
		loginAs("mina@example.com");
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The START action, then the alarm it arms fired by the host: the first tick and the next. */
	private void start() throws Exception {
		app.sendBroadcast(new Intent(IconPlayBroadcastReceiver.ACTION_START_PUSH));
		// Idling the main looper delivers the broadcast, and the assertions that follow expect the
		// first tick to have run from it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first tick at noon after news() shows the two notifications and the popup. */
	private void startWithNewsAtNoon() throws Exception {
		hour(12);
		news();
		start();
		// The tick finishes later, so the test polls until both notifications are posted.
		waitFor(() -> notifications().size() == 2);
	}

	private void fire() throws Exception {
		// Fires whichever alarm is due next, then settles twice before the caller's asserts, which
		// read state without waiting.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		settle();
		settle();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void startArmsTheChainAndATickShowsTheNoticesTheNewsAndThePopup() throws Exception {
		startWithNewsAtNoon();
		assertEquals(1, alarms().getScheduledAlarms().size());
		// The next tick must be set about five minutes ahead; 2000 ms of slack covers the time the
		// test has taken so far.
		assertEquals(System.currentTimeMillis() + 5 * 60 * 1000, alarms().peekNextScheduledAlarm().triggerAtTime, 2000);

		// The user notification shows a fixed text, while the theme notification names the new
		// upload.
		Notification user = notifications().getNotification(0), theme = notifications().getNotification(1);
		assertEquals(app.getString(R.string.user_noty_desc), shadowOf(user).getContentText());
		assertEquals("Jun uploaded Night sms", shadowOf(theme).getContentText());
		Intent popup = nextStarted();
		DialogActivity dlg = run(DialogActivity.class, popup);
		assertEquals("New pack", ((TextView) dlg.findViewById(R.id.title)).getText().toString());
		tap(dlg.findViewById(R.id.btn_ok));
		assertTrue(dlg.isFinishing());
		// The popup's OK button starts a screen whose "bundle" extra carries themeId 6.
		assertEquals(6, nextStarted().getBundleExtra("bundle").getInt("themeId"));

		app.sendBroadcast(new Intent(IconPlayBroadcastReceiver.ACTION_STOP_PUSH));
		shadowOf(Looper.getMainLooper()).idle();
		// After STOP, no alarm remains scheduled.
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void openingANotificationClearsItAndOpensTheNotificationsList() throws Exception {
		startWithNewsAtNoon();
		// The notification's saved content intent is run as an activity, just as tapping the
		// notification would.
		Intent open = shadowOf(notifications().getNotification(1).contentIntent).getSavedIntent();
		MainFragmentActivity main = run(MainFragmentActivity.class, open);
		// Opening the list cancels the tapped notification and leaves the other one showing.
		assertNull(notifications().getNotification(1));
		assertEquals(1, notifications().size());
		assertTrue(top(main) instanceof UserNotyFragment);
		ListView list = (ListView) top(main).getView().findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("Jun uploaded Night sms", ((SnsItem) list.getAdapter().getItem(0)).content);
	}

	@Test
	public void theSameDayALaterTickShowsNothingAgain() throws Exception {
		startWithNewsAtNoon();
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		nextStarted();
		fire();
		assertEquals(0, notifications().size());
		assertNull(nextStarted());
	}

	@Test
	public void eachSwitchTurnsItsAlertOff() throws Exception {
		hour(12);
		news();
		// With both alert switches off, the tick posts no notifications but still starts the
		// popup.
		Pref.save(app, Pref.KEY_BOOL_USER_NOTY, false);
		Pref.save(app, Pref.KEY_BOOL_CONTENT_NOTY, false);
		start();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(0, notifications().size());
		assertEquals(DialogActivity.class.getName(), nextStarted().getComponent().getClassName());

		Pref.save(app, Pref.KEY_BOOL_USER_NOTY, true);
		Pref.save(app, Pref.KEY_BOOL_CONTENT_NOTY, true);
		// With the app switch off and the other two on, the tick posts both notifications and
		// starts no popup.
		Pref.save(app, Pref.KEY_BOOL_APP_NOTY, false);
		fire();
		waitFor(() -> notifications().size() == 2);
		assertNull(nextStarted());
	}

	@Test
	public void aTickInTheQuietHoursShowsNothing() throws Exception {
		// At 23:00 neither the first tick nor a fired one shows anything.
		hour(23);
		news();
		start();
		fire();
		assertEquals(0, notifications().size());
		assertNull(nextStarted());
	}
}
