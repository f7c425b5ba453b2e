/*
 * Acts as a self-repeating poller. Each broadcast re-arms a one-shot RTC alarm that targets this
 * same receiver five minutes ahead, so it keeps firing until a STOP_PUSH action cancels the alarm.
 * From 08:00 to 22:59, if any of three notification preferences is on, it starts a thread that
 * asks the main server for push data. For each enabled preference, it passes the matching part of
 * the reply to a show method. Each show method gates on dates, hours or timestamps stored in Pref
 * and saves a new value when it shows something, so the same notice is not repeated.
 */
package com.telredex.app.iconshop.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telredex.app.iconshop.DialogActivity;
import com.telredex.app.iconshop.MainFragmentActivity;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.network.PTSSession;
import com.telredex.app.network.ServerList;
import com.telredex.packet.pts.Packet;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IconPlayBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Milliseconds: SECS is 1000 and FIVE_SECS is 5000.
	 */
	private static int SECS = 1000;
	private static int FIVE_SECS = SECS * 5;

	public static String ACTION_START_PUSH = "android.intent.action.START_PUSH_SERVICE";
	public static String ACTION_STOP_PUSH = "android.intent.action.STOP_PUSH_SERVICE";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Rescheduling happens before the action check, so START needs no extra work, and STOP
		// cancels the alarm that was just set.
		startAlarmManager(context);
		if(intent!=null&&intent.getAction()!=null){

			if(intent.getAction().equals(ACTION_START_PUSH)){
				// the alarm has already been scheduled above
			}
			else if(intent.getAction().equals(ACTION_STOP_PUSH)){
				stopAlarmManager(context);
			}
		}

		Log.d("tag", "push");
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY); 
		boolean noshow = false;

		// no notifications at night
		if (hour > 22 || hour < 8) {
			noshow = true;
		}

		// Hour 23 and hours 0 through 7 suppress the fetch; hours 8 and 22 still pass.
		if (!noshow) {
			String id = (String)Pref.load(context, "key_user_id");
			
			// The casts and unboxing assume each key loads a non-null Boolean.
			if ((Boolean) Pref.load(context, "key_boolean_app_noty")
					|| (Boolean) Pref.load(context, "key_boolean_content_noty")
					|| (Boolean) Pref.load(context, "key_boolean_user_noty"))
			{
				setNotificationService(context, id);		
			}
		}
	}

	private void startAlarmManager(Context context) {
		Calendar cal = Calendar.getInstance();
		Intent alarmIntent = new Intent(context, IconPlayBroadcastReceiver.class);

		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending alarm for this
		// receiver, so only one stays pending. The delay is FIVE_SECS * 60 = 300,000 ms past the
		// current time.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// fire again in five minutes
		long interval = FIVE_SECS * 60;

		// set alarm
		alarms.set(AlarmManager.RTC, cal.getTimeInMillis() + interval, pendingIntent); 
	}

	private void stopAlarmManager(Context context){
		Intent alarmIntent = new Intent(context, IconPlayBroadcastReceiver.class);
		// An identical intent is built so the PendingIntent matches the scheduled one and
		// alarms.cancel can find it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		alarms.cancel(pendingIntent);
	}
	
	/**
	 * Shows a system notice at most once per day. key_app_noty_time holds the yyyyMMdd date it was
	 * last shown.
	 */
	private void showAppPushDialog(Context context, String title, String desc, String url, String wdate, String wTime) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
			Date date = Calendar.getInstance().getTime();
			String today = sdf.format(date);

			String checkStr = (String)Pref.load(context, "key_app_noty_time");
			if (today.equals(checkStr))
			{
				Log.d("tag", "이미 보여줌");
				return;
			}
			else {
				// wdate must equal today's yyyyMMdd string exactly.
				if (!today.equals(wdate)) //날짜가 같지 않음
				{
					Log.d("tag", "날짜가 같지 않음");
					return;  
				}

				int sendHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				int showHour = Integer.valueOf(wTime);

				// The notice passes only when showHour - sendHour is 0 or 1. For example, wTime
				// "14" shows at 13:xx or 14:xx but not at 12:xx or 15:xx. A non-numeric wTime
				// throws and is swallowed by the catch, so nothing is shown.
				if ((showHour - sendHour) > 1 || (showHour - sendHour) <=-1)
				{
					Log.d("tag", "time not match");
					return;
				}

				Log.d("tag", "시스템 푸쉬 보여주자");
				// Today is recorded before the dialog is launched, so a failed send still counts
				// as shown for the day.
				Pref.save(context, "key_app_noty_time", today);
			}

		}
		catch (Exception e) {
			return;
		}

		// Starts DialogActivity at once by sending a one-shot PendingIntent rather than posting a
		// notification. A CanceledException is ignored.
		Intent popupIntent = new Intent(context, DialogActivity.class);
		popupIntent.putExtra("title", title);
		popupIntent.putExtra("desc", desc);
		popupIntent.putExtra("url", url);

		PendingIntent popupPendingIntent = PendingIntent.getActivity(context, 0, popupIntent,
				PendingIntent.FLAG_ONE_SHOT);
		try {
			popupPendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
		}
	}

	/**
	 * Uses the same once-per-day and hour-window checks as the system notice, keyed on
	 * key_user_noty_time. It also requires the post's write time userWTime to be recent.
	 */
	private void showAlarmPushDialog(Context context, String wTime, String userWTime) {

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
			Date date = Calendar.getInstance().getTime();
			String today = sdf.format(date);

			String checkStr = (String)Pref.load(context, "key_user_noty_time");
			if (today.equals(checkStr))
			{
				Log.d("tag", "이미 보여줌");
				return;
			}

			int sendHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			int showHour = Integer.valueOf(wTime);

			if ((showHour - sendHour) > 1 || (showHour - sendHour) <=-1)
			{
				Log.d("tag", "time not match");
				return;
			}

			Log.d("tag", "알람 푸쉬 보여줄수 있음");
			SimpleDateFormat userWriteTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long userWriteDate = userWriteTime.parse(userWTime).getTime();
			long currentTime = Calendar.getInstance().getTimeInMillis();
			long gab = currentTime - userWriteDate;

			// 1000 * 60 * 60 * 18 = 64,800,000 ms, which still fits in an int. A post written 20
			// hours ago gives a gap of 72,000,000, so nothing is shown, and today is not saved,
			// which lets a later poll retry.
			if (1000 * 60 * 60 * 18 > gab)
			{
				Log.d("tag", "아직 하루가 지나지 않음");// 하루 18시간안에 등록된 글이 있음
				Log.d("tag", "알람 푸쉬 보여주자");
				Pref.save(context, "key_user_noty_time", today);
				MainFragmentActivity.showUserNoty(context);
			}
			else
			{
				Log.d("tag", "하루안에 등록된 컨텐츠가 없음");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showThemePushDialog(Context context, String content, String wDate) {
		try {

			long currentTime = Calendar.getInstance().getTimeInMillis();
			// Throttles to one content notice per 600,000 ms (10 minutes) since
			// key_long_content_noty_time. A null stored value makes the unboxing throw, and the
			// empty catch then silently skips the notice.
			long showTime = (Long)Pref.load(context, "key_long_content_noty_time");

			if (10 * 1000 * 60 > (currentTime - showTime))
			{
				Log.d("tag", "보여준지 30분이 지나지 않음");
				return;
			}

			// only content registered within the last 10 minutes is shown
			SimpleDateFormat userWriteTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long userWriteDate = userWriteTime.parse(wDate).getTime();

			// The content must also have been written less than 10 minutes ago, judged by parsing
			// wDate.
			if (10 * 1000 * 60 <= (currentTime - userWriteDate))
			{
				Log.d("tag", "등록한지 30분이 넘은 경우 보여주지 않음");
				return;
			}

			Log.d("tag", "보여줘도 됨");
			String contentNoty = (String)Pref.load(context, "key_str_content_noty_time");

			// The write-date string serves as the content's identity. A repeat only refreshes the
			// throttle time and shows nothing.
			if (contentNoty!=null && contentNoty.equals(wDate))
			{
				Log.d("tag", "이미 보여준 컨텐츠 푸시임");
				Pref.save(context, "key_long_content_noty_time", currentTime);
				return;
			}
			else {
				Pref.save(context, "key_long_content_noty_time", currentTime);
				Pref.save(context, "key_str_content_noty_time", wDate);
				MainFragmentActivity.showThemeNoty(context, content);
			}

		} catch (Exception e) {
		}

	}
	private void setNotificationService(final Context context, final String id) {
		// The network call runs on its own thread, so onReceive returns without waiting for the
		// reply.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					Log.d("tag", "push get Data");
					Request req = new Request("sns");
					req.params.put("req", "request_push");
					req.params.put("sns_id", id);

					Packet<?> notyResponse = PTSSession.sendPacket(ServerList.SERVER_MAIN, new Packet<Request>(req));

					if(notyResponse == null){
						Log.d("tag", "push get Data null");
						return;
					}
					else {
						Response.ResponsePush res = (Response.ResponsePush)notyResponse.getData();

						// The three notice kinds are checked one after another, each against its
						// own preference. An exception in one skips the ones after it.
						if ((Boolean) Pref.load(context, "key_boolean_user_noty") && res.alarm_push!=null && res.alarm_push.write_date != null)
						{
							//알람을 보여줘야 하는 게시물이 있음
							showAlarmPushDialog(context, res.alarm_push.w_time, res.alarm_push.write_date);
						}
						if ((Boolean) Pref.load(context, "key_boolean_app_noty") && res.system_push!=null)
						{
							//시스템 푸쉬를 보여주자
							showAppPushDialog(context, res.system_push.title, 
									res.system_push.content,
									res.system_push.link,
									res.system_push.w_date, 
									res.system_push.w_time);
						}
						if ((Boolean) Pref.load(context, "key_boolean_content_noty"))
						{
							if (res.register_push != null)
							{
								//새로운 컨텐츠 있음
								if (res.register_push.write_date!=null)
								{
									//컨텐츠 Date가 있음
									showThemePushDialog(context, res.register_push.content,
											res.register_push.write_date);
								}
								else
									Log.d("tag", "테마가 널널임");
							}
							else {
								Log.d("tag", "테마가 널임");
							}
						}
					}

					Log.d("tag", "push get Data not null");
				} catch (Exception e) {
					Log.d("tag", "push get Data eeee");


				}



			}
		});

		thread.start();
	}
}
