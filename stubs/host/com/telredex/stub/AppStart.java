// The start command's host: Robolectric plays the phone that runs the app. It does the host's part
// only (the theme server stand-in, the app's signature, the Facebook stand-in account, running the
// looper while requests and image loads finish), starts the launcher activity and any activity the
// app starts over it, prints the texts on each screen and saves a picture of it under target/.
package com.telredex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telredex.app.iconshop.MainFragmentActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** Starts the theme server, signs the installed app and names the Facebook stand-in account. */
	public static void prepareHost() throws Exception {
		ThemeServer.start();
		if (System.getProperty("facebook.stub.id") == null) {
			System.setProperty("facebook.stub.id", "100001");
			System.setProperty("facebook.stub.name", "Sora");
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.signatures = new Signature[] { new Signature("0123456789abcdef") };
	}

	/** Runs the main looper until done holds, for 10 seconds at most; returns whether it held. */
	public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Runs the main looper for the given time, while requests and image loads finish. */
	public static void runFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		runUntil(() -> System.currentTimeMillis() >= end);
	}

	@Test
	public void start() throws Exception {
		prepareHost();
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		runFor(3000);
		show(main);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null) {
			Activity over = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			runFor(1000);
			show(over);
		}
	}

	private static void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("== " + a.getClass().getSimpleName() + " ==");
		printTexts(root);
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		String file = "target/screen-" + a.getClass().getSimpleName() + ".png";
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(picture: " + file + ")");
	}

	private static void printTexts(View v) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
