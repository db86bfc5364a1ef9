/*
 * Checks the splash screen launched from the package's launcher intent: an ImageSwitcher that
 * flips its picture every two seconds, an enter view that starts MainActivity and finishes the
 * splash, and a timer that stops on destroy. launch() is also the starting point of
 * MainActivityTest.
 */
package com.eldero.android.kuangqu;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	static ActivityController<Splash> launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails early if the launcher entry no longer points at Splash, since both test classes
		// rely on it.
		assertEquals(Splash.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Splash.class, intent).setup();
	}

	@Test
	public void showsThePictureEveryTwoSecondsAndTheWayIn() {
		Splash splash = launch().get();
		ImageSwitcher switcher = splash.findViewById(R.id.splash_bgimg);
		ImageView picture = (ImageView) switcher.getCurrentView();
		assertEquals(R.drawable.splash1, shadowOf(picture.getDrawable()).getCreatedFromResId());
		// Setup leaves child 1 shown, and two seconds later the switcher has moved to child 0.
		assertEquals(1, switcher.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, switcher.getDisplayedChild());

		TextView filpin = splash.findViewById(R.id.splash_filpin);
		assertTrue(filpin.isShown());
		assertEquals("进入", filpin.getText().toString());
	}

	@Test
	public void enterStartsTheBrowserAndDestroyStopsTheTimer() {
		ActivityController<Splash> controller = launch();
		Splash splash = controller.get();
		splash.findViewById(R.id.splash_filpin).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ImageSwitcher switcher = splash.findViewById(R.id.splash_bgimg);
		// After destroy, idling past the two-second period leaves child 1 shown, so no further
		// switch ran.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, switcher.getDisplayedChild());
	}
}
