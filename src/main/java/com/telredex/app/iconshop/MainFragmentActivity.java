/*
 * Hosts the app's screens as IconFragments stacked in one container, tracks them by unique tags,
 * and sets up analytics, a Facebook session and two notifications. changeFragment hides the
 * visible fragment, adds a new one under a fresh tag and pushes that tag onto mFragTagStack.
 * onBackPressed pops the top tag, shows the fragment under the next tag, hands it any pending
 * result and removes the popped one. The tag stack is saved in onSaveInstanceState and read back
 * in onCreate, so mCurrentFragment can be found again after recreation. showUserNoty and
 * showThemeNoty post notifications with ids 0 and 1 that reopen this activity with the noty
 * extras, and onCreate cancels the matching one.
 */
package com.telredex.app.iconshop;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.Window;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.analytics.tracking.android.EasyTracker;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.fragment.IconFragment;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EmptyStackException;
import java.util.Stack;

public class MainFragmentActivity extends FragmentActivity {

	/**
	 * Bundle passed to onCreate, kept so initFacebook can restore a saved session from it; null on
	 * a fresh launch.
	 */
	private Bundle savedInstanceState;
	/**
	 * Fragment named by the top tag and currently shown; back-press handling and result delivery
	 * go through it.
	 */
	private IconFragment mCurrentFragment;
	/**
	 * Static counter appended to class names so each fragment tag differs; it is shared by every
	 * instance of this activity in the process.
	 */
	private static int numberForUniqueTag = 0;
	private String strAppId = "YOUR_FACEBOOK_APP_ID";
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Tags of added fragments in order, oldest at the bottom; after changeFragment or a handled
	 * back press the top tag names mCurrentFragment.
	 */
	private Stack<String> mFragTagStack = new Stack<String>();
	
	@Override
	protected void onStart() {
	  super.onStart();
	  EasyTracker.getInstance(this).activityStart(this);  // Google Analytics
	}
	
	@Override
	protected void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);  // Google Analytics
	}

    public IconFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the active Facebook session into the state bundle so initFacebook can restore it
        // with Session.restoreSession after recreation.
        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);
        // Stack is Serializable, so the whole tag list goes into the bundle under "tags", the key
        // onCreate reads back.
        outState.putSerializable("tags", mFragTagStack);

        super.onSaveInstanceState(outState);
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before initFacebook runs, since that method reads the field rather than a
		// parameter.
		this.savedInstanceState = savedInstanceState;
        initFacebook();

		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		Intent intent = getIntent();
		intent.getStringExtra("cls_name");
		Bundle b = intent.getBundleExtra("bundle");
        boolean isNoty = intent.getBooleanExtra("noty",false);
        // A recreated activity keeps the fragments the system restored, and their saved tags.
        // A normal launch passes the "bundle" extra to MainFragment. A launch from a notification
        // passes the noty flags instead.
        if (savedInstanceState != null) {
            // The restored fragments keep the tags they were added with, so the top tag finds the
            // one that was visible.
            mFragTagStack.addAll((Stack<String>) savedInstanceState.getSerializable("tags"));
            mCurrentFragment = (IconFragment) getSupportFragmentManager().findFragmentByTag(mFragTagStack.peek());
        } else if(isNoty == false) {
            changeFragment(MainFragment.class, b);
        } else {
            Bundle bb = new Bundle();
            bb.putBoolean("noty",isNoty);
            String notyType = intent.getStringExtra("noty_type");
            // Notification id to cancel: "theme" maps to 1 as in showThemeNoty; anything else,
            // null included, maps to 0 as in showUserNoty.
            int notyId = 0;

            if(notyType != null && notyType.equals("theme")) {
                notyId = 1;
            }

            // notification 지우기....
            NotificationManager nMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            nMgr.cancel(notyId);
            bb.putString("noty_type",notyType);
            changeFragment(MainFragment.class, bb);
        }

		// When the stored tutorial flag is false, TutorialActivity is started on top of this
		// activity, which keeps its fragments underneath.
		boolean isTutorial = (Boolean)Pref.load(this, "key_boolean_tutorial");
		if(!isTutorial) {
			Intent i = new Intent(this, TutorialActivity.class);
			startActivity(i);
		}

        Log.d("tag","change Fragment");
	}

    private void initFacebook() {

        String strHash = "";

        try {
            // Looks up this package's signing certificates and logs a Base64 SHA digest of them; a
            // lookup failure leaves strHash empty.
            PackageInfo info = getPackageManager().getPackageInfo("com.telredex.app.iconshop", PackageManager.GET_SIGNATURES);

            for (Signature sig : info.signatures) {
                // "SHA" is the SHA-1 alias; a fresh digest per signature keeps one signature's
                // bytes from mixing into the next.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());
                // With several signatures, only the last one's digest survives. Base64.DEFAULT
                // ends the string with a newline.
                strHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        }
        catch (PackageManager.NameNotFoundException e) {

        }
        catch (NoSuchAlgorithmException e) {

        }

        Log.d("tag","Hash : "+strHash);

        // Reuses an active session if one exists; otherwise restores one from saved state or
        // builds a new one for strAppId, and makes it active so onActivityResult can forward to
        // it.
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                // restoreSession may return null, in which case the next check builds a new
                // session instead.
                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
                Log.d("tag","Session restoreSession");
            }
            if (session == null) {
                session = new Session.Builder(this).setApplicationId(strAppId).build();

            }
            Session.setActiveSession(session);
            session.getState().equals(SessionState.CREATED_TOKEN_LOADED);
        }
    }

    /**
     * Pushes a new fragment of class cls with arguments b on top of the current one; cls needs a
     * public no-argument constructor and must be an IconFragment, otherwise the stack trace is
     * printed and the uncommitted transaction is dropped.
     */
    public void changeFragment(Class<?> cls, Bundle b) {
        try {
            Log.d("tag", "chage fragment");

            // For example, MainFragment yields "com.telredex.app.iconshop.MainFragment0", and the
            // next one "...MainFragment1".
            final String tag = cls.getName() + numberForUniqueTag++ ;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            if (mCurrentFragment != null) {
                // The previous fragment is hidden, not removed, so its views and state survive
                // until a back press shows it again.
                ft.hide(mCurrentFragment);
            }

            mCurrentFragment = (IconFragment) cls.newInstance();
            mCurrentFragment.setArguments(b);

            ft.setCustomAnimations(R.anim.zoom_etner, R.anim.zoom_etner);
            ft.add(R.id.fragment_content, mCurrentFragment, tag);
            // This null-named back-stack entry is what super.onBackPressed pops after
            // onBackPressed has done its own show and remove.
            ft.addToBackStack(null);
            ft.commit();

            // Pushed only once commit is reached, so a failed instantiation leaves the tag stack
            // untouched.
            mFragTagStack.push(tag);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onBackPressed() {
		// The current fragment gets first refusal; only when it returns false, or there is none,
		// does the activity pop its own stack.
		if(mCurrentFragment == null || !mCurrentFragment.handleOnBackPressed()) {
			try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // With stack ["...MainFragment0"], pop empties it and the following peek throws
                // EmptyStackException, which finishes the activity instead of leaving an empty
                // container.
                IconFragment finishFragment = (IconFragment)fm.findFragmentByTag(mFragTagStack.pop());
				String prevTag = mFragTagStack.peek();
                mCurrentFragment = (IconFragment)fm.findFragmentByTag(prevTag);
                ft.show(mCurrentFragment);
				
				// A fragment that started another for a result gets its own request code with the
				// finishing fragment's result code and bundle; the flag is cleared first so this
				// happens once.
				if(mCurrentFragment.mIsStartFragmentForResult == true) {
					mCurrentFragment.mIsStartFragmentForResult = false;
					mCurrentFragment.onFragmentResult(mCurrentFragment.mRequestCode, finishFragment.mResultCode, finishFragment.mSavedBundle);
				}

                // Show and remove go in one transaction, so the swap lands in a single commit.
                ft.remove(finishFragment);
				ft.commit();
			} catch (EmptyStackException e) {
				finish();
				return ;
			}
			// Runs after the manual commit, so the framework also pops the back-stack entry added
			// in changeFragment.
			super.onBackPressed();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Forwards results, such as those of Facebook login, to the active session; this relies on
        // initFacebook having set one in onCreate.
        Session.getActiveSession().onActivityResult(this, requestCode,
                resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Status callback given to restoreSession; it ignores every state change.
     */
    private class SessionStatusCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
        }
    }

    /**
     * Posts notification id 0, whose tap starts this activity in a new task with noty=true and
     * noty_type "user"; onCreate turns that into a MainFragment launch and cancels id 0.
     */
    public static void showUserNoty(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        int icon = R.drawable.ic_launcher;

        long when = System.currentTimeMillis();
        String tickerMsg = context.getString(R.string.user_noty_title);
        Notification notification = new Notification(icon, tickerMsg, when);
        // FLAG_ONLY_ALERT_ONCE keeps a repost under the same id from sounding or vibrating again.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        Intent notificationIntent = new Intent(context, MainFragmentActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("noty",true);
        notificationIntent.putExtra("noty_type","user");

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent with this
        // request code, so the newest extras are delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(context, context.getResources().getString(R.string.user_noty_title), context.getResources().getString(R.string.user_noty_desc), contentIntent);


        mNotificationManager.notify(0, notification);
    }

    /**
     * Same as showUserNoty but with id and request code 1, noty_type "theme" and content as the
     * body text, so both notifications can stand at once and onCreate cancels id 1.
     */
    public static void showThemeNoty(Context context,String content) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        int icon = R.drawable.ic_launcher;

        long when = System.currentTimeMillis();
        String tickerMsg = context.getString(R.string.user_noty_title);
        Notification notification = new Notification(icon, tickerMsg, when);
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        Intent notificationIntent = new Intent(context, MainFragmentActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("noty",true);
        notificationIntent.putExtra("noty_type","theme");

        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(context, context.getResources().getString(R.string.user_noty_title), content, contentIntent);


        mNotificationManager.notify(1, notification);
    }


}
