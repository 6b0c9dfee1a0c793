/*
 * Base class for the app's Robolectric tests: every test starts from reset static state, drives
 * the app through its real launcher activity and views, and ends by draining the AsyncTask pool
 * and the main looper. The helpers build on one another: launch() feeds startOn(), which feeds
 * openSettings(). started() and opened() take activities from the shadow's queue of started
 * activities and poll through waitUntil(). waitUntil() advances the paused main looper in small
 * steps and sleeps between them so background threads can post. The static fields of Utility,
 * DataManager and the Facebook classes are shared by all tests in the JVM, so they are reset
 * before each test.
 */
package com.welvivel.fox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared steps of the tests: a fresh start, waiting for the app's background work, gestures. */
public abstract class AppTest {

	@Before
	public void resetSharedState() {
		// The app keeps language, site, connectivity and pending share text in static fields that
		// outlive a test in the same JVM. Each field is reset so a test never sees a site chosen,
		// or an offline flag cleared, by the test before it.
		Utility.LANGUAGE = "en";
		Utility.CURRENT_WEBSITE = null;
		Utility.isConnected = true;
		Utility.currentDate = "";
		Utility.DO_CLEAN_WEB = false;
		Utility.DO_CLEAN_SHOWS = false;
		Utility.DO_CLEAN_VIDEO = false;
		Utility.Is_for_login = false;
		// FacebookTest asserts on these, so each test starts signed out with no recorded share;
		// for example, a cancelled sign-in must leave lastShared null.
		com.facebook.AccessToken.setCurrentAccessToken(null);
		com.facebook.share.widget.ShareDialog.lastShared = null;
		DataManager.FM_ABOUT1 = DataManager.FM_ABOUT2 = null;
		DataManager.FOX_ABOUT1 = DataManager.FOX_ABOUT2 = null;
		DataManager.FX_ABOUT1 = DataManager.FX_ABOUT2 = null;
		DataManager.TWITTER_MESSAGE_TO_SEND = DataManager.TWITTER_IMAGE_TO_SEND = "";
		DataManager.TWITTER_DESC_TO_SEND = DataManager.TWITTER_HASHTAG = "";
		DataManager.TWITTER_DATE = DataManager.MESSAGE_TO_POST = DataManager.DESC_IMAGE = "";
	}

	/**
	 * Lets the work a test leaves running end inside that test: the app's background tasks post
	 * their results to the main looper, and the animation library keeps its animations in static
	 * lists that outlive the test's looper.
	 */
	@After
	public void finishPendingWork() throws InterruptedException {
		// The cast relies on AsyncTask's pool being a ThreadPoolExecutor, which is needed for
		// getActiveCount and getQueue.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Polls for at most 15 seconds. Each round runs 100 ms of looper time so finished tasks
		// can post their results, then sleeps 20 ms of real time so worker threads can progress.
		// It stops when no worker is busy and none is queued, or at the deadline, without failing.
		long end = System.currentTimeMillis() + 15000;
		do {
			idleFor(100);
			Thread.sleep(20);
		} while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
		// A final 3 seconds of looper time lets animations and delayed posts started by those
		// results end here rather than inside the next test.
		idleFor(3000);
	}

	/** The lifecycle of the activity launch() started last. */
	protected static ActivityController<MainFragmentActivity> launched;

	/** Starts the activity the manifest's launcher intent resolves to. */
	protected static MainFragmentActivity launch() throws Exception {
		// The launcher is resolved through the package manager rather than named, so the
		// manifest's entry activity is what gets tested. The cast below requires that class to be
		// a MainFragmentActivity.
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<MainFragmentActivity> launcher = (Class<MainFragmentActivity>) Class.forName(
				launch.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible. The controller is kept in
		// launched so a test can drive the rest of the lifecycle.
		launched = Robolectric.buildActivity(launcher, launch).setup();
		return launched.get();
	}

	/** Taps the settings tab of a fox_movies main page. */
	protected static MainFragmentActivity openSettings() throws Exception {
		// The settings tab is reached only after a site's main page has shown its title.
		MainFragmentActivity main = startOn(R.id.iv_startup_foxmovies);
		shown(main, R.id.footerSettings).performClick();
		idleFor(500);
		// The settings heading must also lie outside the date pane, not merely be visible.
		clearOfDatePane(main, R.id.settings_heading);
		return main;
	}

	/** The view of that id, which has to be shown on screen, as a user sees it. */
	protected static View shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		// isShown requires the view and all its ancestors to be VISIBLE and attached. The message
		// names the id's resource entry so a failure says which view it was.
		assertTrue(activity.getResources().getResourceEntryName(id) + " not shown", view.isShown());
		return view;
	}

	/** The view's rect on screen; the view has to be drawn whole, not clipped by its parents. */
	protected static Rect whole(View view) {
		Rect rect = new Rect();
		// getGlobalVisibleRect gives only the part left after clipping by parents, so the size
		// comparison catches partial clipping. For example, a 100x40 view with 30 px cut off
		// yields a 100x10 rect and fails.
		assertTrue(view.getGlobalVisibleRect(rect) && rect.width() == view.getWidth() && rect.height() == view.getHeight());
		return rect;
	}

	/** Asserts that the view of that id is shown clear of the date pane (date row and calendar handle). */
	protected static void clearOfDatePane(Activity activity, int id) {
		// Both views must be shown and drawn whole before their rects are compared, and any
		// overlap, even one pixel, fails.
		assertFalse(activity.getResources().getResourceEntryName(id) + " under the date pane",
				Rect.intersects(whole(shown(activity, id)), whole(shown(activity, R.id.panel_mainpage))));
	}

	/**
	 * The next activity started by from, of the given class, skipping others (the help overlay,
	 * which the main page starts after a delay); waits while the app's background work runs.
	 */
	protected static Intent started(Activity from, Class<?> target) throws InterruptedException {
		// One-element array and builder because the lambda may only capture effectively final
		// locals, yet it must keep what it found and what it skipped across repeated calls.
		Intent[] found = new Intent[1];
		StringBuilder skipped = new StringBuilder();
		BooleanSupplier take = () -> {
			Intent intent;
			// Drains the queue of started intents in order and stops at the first one whose
			// component class is the target's. Every other intent, including implicit ones with no
			// component, is consumed and recorded for the failure message.
			while (found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName()))
					found[0] = intent;
				else
					skipped.append(' ').append(intent);
			}
			return found[0] != null;
		};
		try {
			// Tries once before waiting, so an activity that has already started costs no looper
			// time. Otherwise waitUntil keeps draining while the looper and background tasks run.
			if (!take.getAsBoolean())
				waitUntil(take);
		} catch (AssertionError e) {
			// waitUntil fails with a generic message; it is replaced by one that names the target
			// and every intent skipped.
			throw new AssertionError(target.getSimpleName() + " not started; started:" + skipped);
		}
		return found[0];
	}

	/** The activity of that class that from started, brought up as the system would. */
	protected static <T extends Activity> T opened(Activity from, Class<T> target) throws InterruptedException {
		// Uses the intent the app built, so the new activity sees the app's extras.
		return Robolectric.buildActivity(target, started(from, target)).setup().get();
	}

	/** The next activity started by from with the given action. */
	protected static Intent startedAction(Activity from, String action) {
		Intent intent;
		// Unlike started(), this does not wait. It consumes queued intents, discarding those that
		// don't match, and fails as soon as the queue is empty. An intent with a null action never
		// matches, because equals is called on the expected action.
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (action.equals(intent.getAction()))
				return intent;
		}
		throw new AssertionError(action + " not started");
	}

	/** The HTML a JustifiedTextView (a WebView) was last given. */
	protected static String loadedHtml(Activity activity, int id) {
		// Reads the data string of the last loadDataWithBaseURL call recorded by the WebView
		// shadow. The cast fails if the view is not a WebView.
		return shadowOf((android.webkit.WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	/** Taps a site on the splash and waits until its main page shows tonight's special. */
	protected static MainFragmentActivity startOn(int splashImage) throws Exception {
		MainFragmentActivity activity = launch();
		// One second of looper time lets the splash's click handling and transition run. The title
		// is then polled, because the day's schedule arrives from a background task.
		activity.findViewById(splashImage).performClick();
		idleFor(1000);
		waitUntil(() -> text(activity, R.id.mainPageTitle).length() > 0);
		return activity;
	}

	/**
	 * Runs the steps with the app's background tasks held back (queued, not started), then lets
	 * them go; a task cancelled meanwhile does not run.
	 */
	protected static <T> T withTasksHeld(Callable<T> steps) throws Exception {
		// While the executor is overridden, each AsyncTask's runnable is added to held instead of
		// going to a pool, so no background work starts during the steps.
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		T result;
		try {
			result = steps.call();
		} finally {
			// The override is reset in finally so a failing step does not leave later tests with
			// tasks that never run. If steps throw, the held tasks are dropped.
			ShadowPausedAsyncTask.reset();
		}
		// Held runnables go to the real pool in the order they were queued, only after the steps
		// have returned.
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		return result;
	}

	/** Runs the main looper, letting animations and delayed posts of that span happen. */
	protected static void idleFor(long millis) {
		// The main looper is paused under Robolectric: nothing posted to it runs until this call
		// advances its clock by the span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds; background tasks run meanwhile. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Checks after every 10 ms of looper time, with a 20 ms real sleep between checks, for up
		// to 15 seconds of real time. For example, a condition that holds after three rounds costs
		// 30 ms of looper time.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idleFor(10);
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not in the activity's tree.
	 */
	protected static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/** A down and an up event at the given points, as a finger drag. */
	protected static boolean drag(View.OnTouchListener listener, View view, float x1, float y1, float x2, float y2) {
		// Both events share one down time, and the up comes 100 ms later at the end point. No move
		// events are sent between them, so the listener sees only the start and the end of the
		// drag.
		long now = SystemClock.uptimeMillis();
		listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		return listener.onTouch(view, MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** GETs a URL of the stub services. */
	protected static String get(String url) throws Exception {
		// A status outside 2xx makes getInputStream throw, which fails the calling test.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("MixKey", "k");
		connection.setRequestProperty("UserName", "u");
		connection.setRequestProperty("Password", "p");
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole body is buffered before being decoded as UTF-8, so multibyte characters
			// split across reads come out intact.
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}
}
