package com.welvivel.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welvivel.fox.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the launcher starts the splash; back asks before leaving. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashInArabicAndBackAsksBeforeExit() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<MainFragmentActivity> launcher = (Class<MainFragmentActivity>) Class.forName(
				launch.getComponent().getClassName());
		MainFragmentActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_startup_foxmovies).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_startup_fox).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
		assertEquals("ar", Utility.LANGUAGE);

		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
