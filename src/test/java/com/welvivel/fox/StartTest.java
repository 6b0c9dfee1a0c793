/*
 * Launches the main activity and checks the splash state, the default language and the
 * confirmation shown before exiting.
 */
package com.welvivel.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.welvivel.fox.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher starts the splash; back asks before leaving. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void launcherShowsSplashInArabicAndBackAsksBeforeExit() throws Exception {
		MainFragmentActivity activity = launch();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_startup_foxmovies).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_startup_fox).getVisibility());
		// During the splash both startup images are visible, while the main layout is invisible
		// but keeps its space. The language starts as ar.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
		assertEquals("ar", Utility.LANGUAGE);

		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Back only shows the dialog; the activity finishes after the positive button and a short
		// idle.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertTrue(activity.isFinishing());
	}
}
