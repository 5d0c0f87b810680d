/*
 * Runs the free build's main screen and item editor under Robolectric and checks the ad slot, the
 * full-version purchase, the cross-promotion dialog, the in-app alerts and the usage ping. Every
 * test opens the main screen through start(), which takes the intent the launcher activity starts
 * and builds FreeMainActivity from it. The alert tests first serve a feed on loopback port 8735,
 * then use nextAlert() to wait for the alert dialog intent. They read the results back from the
 * alerts SQLite table through alertRows() and from the alert shared preferences. await() drains
 * the main looper in a loop so work from background threads can post its results before the
 * assertions run.
 */
package com.draririx.talkingclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.draririx.libs.moboalerts.MoboAlertDialogActivity;
import com.draririx.libs.moboalerts.server.MoboAlertsServer;
import com.draririx.talkingclock.free.ui.activity.FreeAddTalkingItemActivity;
import com.draririx.talkingclock.free.ui.activity.FreeMainActivity;
import com.draririx.talkingclock.free.util.FreeVersionUtils;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.FakeMainActivity;
import com.draririx.talkingclock.util.UUIDHelper;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** The free variant: ad slot, purchase, cross-promotion, free show-clock screen, in-app alerts, usage ping. */
@RunWith(RobolectricTestRunner.class)
public class FreeVariantTest extends TestSupport {
	/**
	 * Bind action that buyingTheFullVersionRemovesTheAds maps to PaidBilling, so the app's billing
	 * bind reaches that binder.
	 */
	static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	/**
	 * Feed served by alertServer(). Single quotes are turned into double quotes before writing,
	 * which keeps the JSON readable inside a Java literal. Alert 7 is a plain alert with three
	 * buttons and a link. Alert 8 is a share alert counted in launches. The tests expect both to
	 * be stored, but only 7 to reach the dialog.
	 */
	static final String ALERTS = "{'minTimeBetweenAlerts':600000,'alerts':["
			+ "{'id':7,'updated':'2024-05-01 10:00:00','type':'alert','title':'News','msg':'Version <b>2</b> is out',"
			+ "'buttonNegativeText':'Done','buttonNeutralText':'Later','buttonPositiveText':'Open','buttonPositiveExtra':'http://127.0.0.1/news',"
			+ "'repeatPeriodType':'time','repeatPeriod':86400000},"
			+ "{'id':8,'updated':'2024-05-03 09:00:00','type':'share','title':'Share','msg':'Tell friends','buttonPositiveText':'Share',"
			+ "'buttonPositiveExtra':'Try it','repeatPeriodType':'launches','repeatPeriod':5,'firstShowDelayLaunches':9}]}";
	final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The launcher activity starts another activity, and its intent is reused so the main screen
	 * gets the same action and extras as a real launch. The returned controller lets a test pause
	 * and resume the screen.
	 */
	static ActivityController<FreeMainActivity> start() {
		Activity launcher = Robolectric.buildActivity(FakeMainActivity.class).setup().get();
		return Robolectric.buildActivity(FreeMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
	}

	/**
	 * Polls for at most 10 s (10,000,000,000 ns), draining the main looper and sleeping 20 ms
	 * between tries. A null result means "not yet", and the first non-null value is returned; an
	 * AssertionError follows if none comes in time.
	 */
	static <T> T await(Callable<T> c) throws Exception {
		for (long end = System.nanoTime() + 10000000000L; System.nanoTime() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			T t = c.call();
			if (t != null) return t;
		}
		throw new AssertionError("timed out");
	}

	/**
	 * getNextStartedActivity consumes each intent, so any started activity other than the alert
	 * dialog is dropped while waiting.
	 */
	static Intent nextAlert(Activity a) throws Exception {
		return await(() -> {
			Intent i = shadowOf(a).getNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(MoboAlertDialogActivity.class.getName()) ? i : null;
		});
	}

	/**
	 * Formats each row as "id title shown=N done=N; " in id order, so a test can compare the whole
	 * table with one string; an empty table gives "".
	 */
	String alertRows() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mobo_alerts.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		Cursor c = db.rawQuery("SELECT _id, title, shown_count, is_done FROM mobio_alert_table ORDER BY _id", null);
		String rows = "";
		while (c.moveToNext()) rows += c.getLong(0) + " " + c.getString(1) + " shown=" + c.getInt(2) + " done=" + c.getInt(3) + "; ";
		db.close();
		return rows;
	}

	/**
	 * The server is bound to port 8735, the same port wrongOrEmptyAlertAnswersAreIgnored binds, so
	 * every caller stops it in a finally block to free the port for the next test.
	 */
	MoboAlertsServer alertServer() throws Exception {
		File f = File.createTempFile("alerts", ".json");
		FileOutputStream out = new FileOutputStream(f);
		out.write(ALERTS.replace('\'', '"').getBytes("UTF-8"));
		out.close();
		return new MoboAlertsServer(f, 8735).start();
	}

	/** Billing binder only a test binds: owns nothing, but its buy intent can be answered as paid. */
	static class PaidBilling extends IInAppBillingService.Stub {
		/**
		 * Records the product id passed to getBuyIntent, so the purchase test can check which item
		 * the banner asks for.
		 */
		String askedSku;
		/**
		 * Builds a Bundle with an empty string list under each key; with no keys it returns an
		 * empty Bundle.
		 */
		static Bundle lists(String... keys) {
			Bundle b = new Bundle();
			for (String k : keys) b.putStringArrayList(k, new ArrayList<String>());
			return b;
		}
		/**
		 * Reports no owned purchases and no SKU details, so the app starts out not bought.
		 */
		public Bundle getPurchases(int v, String p, String t, String c) { return lists("INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST"); }
		public Bundle getSkuDetails(int v, String p, String t, Bundle s) { return lists("DETAILS_LIST"); }
		/**
		 * The PendingIntent under BUY_INTENT is what the activity sends for its result; the test
		 * then answers that request code itself.
		 */
		public Bundle getBuyIntent(int v, String p, String sku, String t, String d) {
			askedSku = sku;
			Bundle b = lists();
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}
	}

	/**
	 * The slot changes between starts, first the Upgrade banner and then a promotion banner whose
	 * tap opens a store link. The item editor, reached through the add-item dialog's manual entry,
	 * shows the same promotion.
	 */
	@Test
	public void adSlotShowsTheAppsOwnBanners() {
		FreeMainActivity first = start().get();
		List<String> firstSlot = AppStartTest.texts(first.findViewById(R.id.addViewContainer));
		FreeMainActivity second = start().get();
		View slot = second.findViewById(R.id.addViewContainer);
		List<String> secondSlot = AppStartTest.texts(slot);
		((ViewGroup) slot).getChildAt(0).performClick();
		Intent store = shadowOf(second).getNextStartedActivity();

		second.findViewById(R.id.addItemButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.manualContainer).performClick();
		Intent add = shadowOf(second).getNextStartedActivityForResult().intent;
		Activity editor = Robolectric.buildActivity(FreeAddTalkingItemActivity.class, add).setup().get();
		ShadowLooper.idleMainLooper();
		List<String> editorSlot = AppStartTest.texts(editor.findViewById(R.id.addViewContainer));

		System.out.println("Ad slot: main screen slot " + firstSlot + " then " + secondSlot + " (tap opens " + store.getData()
				+ "), item editor slot " + editorSlot);
		assertEquals("[Upgrade]", firstSlot.toString());
		assertEquals("[Night Clock]", secondSlot.toString());
		assertEquals("market://details?id=com.draririx.nightclock", store.getDataString());
		assertEquals("[Night Clock]", editorSlot.toString());
	}

	/**
	 * The editor is built twice, then loadAd(null) on the second editor's ad view should leave
	 * exactly one Upgrade banner in the slot, not a second copy.
	 */
	@Test
	public void secondAdFailureOnItemEditorKeepsOneBuyBanner() {
		Activity editor = null;
		for (int i = 0; i < 2; i++) {
			editor = Robolectric.buildActivity(FreeAddTalkingItemActivity.class).setup().get();
			ShadowLooper.idleMainLooper();
		}
		((AdView) editor.findViewById(R.id.adView)).loadAd(null);
		ShadowLooper.idleMainLooper();
		ViewGroup slot = (ViewGroup) editor.findViewById(R.id.addViewContainer);
		assertEquals(1, slot.getChildCount());
		assertEquals("[Upgrade]", AppStartTest.texts(slot).toString());
	}

	/**
	 * Pausing and resuming around callOnActivityResult mimics the purchase screen covering the
	 * main screen. After RESULT_OK the bought flag is stored, the slot already on screen is
	 * emptied, and a fresh start adds no banner.
	 */
	@Test
	public void buyingTheFullVersionRemovesTheAds() {
		PaidBilling billing = new PaidBilling();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BIND).setPackage("com.android.vending"), new ComponentName("com.android.vending", "Billing"), billing);
		ActivityController<FreeMainActivity> c = start();
		FreeMainActivity main = c.get();
		ViewGroup slot = (ViewGroup) main.findViewById(R.id.addViewContainer);
		int before = slot.getChildCount();
		slot.getChildAt(0).performClick();
		int request = shadowOf(main).getLastIntentSenderRequest().requestCode;
		c.pause();
		shadowOf(main).callOnActivityResult(request, Activity.RESULT_OK, new Intent());
		c.resume();
		FreeMainActivity again = start().get();

		System.out.println("Buy the full version: banner asked for '" + billing.askedSku + "', purchase result " + request
				+ "/RESULT_OK -> bought=" + FreeVersionUtils.isFullVersionBought(app) + ", ad slot views " + before + " -> "
				+ slot.getChildCount() + ", next start slot " + AppStartTest.texts(again.findViewById(R.id.addViewContainer)));
		assertEquals("pro", billing.askedSku);
		assertEquals(1001, request);
		assertTrue(FreeVersionUtils.isFullVersionBought(app));
		assertEquals(0, slot.getChildCount());
		assertEquals(0, ((ViewGroup) again.findViewById(R.id.addViewContainer)).getChildCount());
	}

	/**
	 * With no billing service registered, mService is still set, but tapping the banner sends no
	 * intent sender. A canceled result with null data leaves the app unbought and keeps the
	 * Upgrade banner.
	 */
	@Test
	public void shippedBillingStandInKeepsTheAppFree() {
		ActivityController<FreeMainActivity> c = start();
		FreeMainActivity main = c.get();
		ViewGroup slot = (ViewGroup) main.findViewById(R.id.addViewContainer);
		assertTrue(ReflectionHelpers.getStaticField(FreeMainActivity.class, "mService") != null);
		slot.getChildAt(0).performClick();
		assertNull(shadowOf(main).getLastIntentSenderRequest());
		c.pause();
		shadowOf(main).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
		c.resume();
		assertFalse(FreeVersionUtils.isFullVersionBought(app));
		assertEquals("[Upgrade]", AppStartTest.texts(slot).toString());
	}

	/**
	 * The first start backs out while the tutorial is pending and opens no dialog. The second
	 * start shows the promotion pager with 4 pages. A third start right after closing it shows no
	 * new dialog, because the latest dialog is still the closed one.
	 */
	@Test
	public void crossPromotionDialogAtMostEvery15Minutes() {
		start().get().onBackPressed();
		Dialog whileTutorialPending = ShadowDialog.getLatestDialog();
		start();
		Dialog promo = ShadowDialog.getLatestDialog();
		ViewPager pager = (ViewPager) promo.findViewById(R.id.pager);
		int pages = pager.getAdapter().getCount();
		List<String> page = AppStartTest.texts(pager.getChildAt(0));
		((ViewGroup) pager.getParent()).getChildAt(1).performClick(); // Close
		start();

		System.out.println("Cross-promotion: none while the first tutorial is pending (" + whileTutorialPending + "), next start a dialog of "
				+ pages + " app pages, first " + page + "; Close -> showing=" + promo.isShowing() + ", restart within 15 min opens none: "
				+ (ShadowDialog.getLatestDialog() == promo));
		assertNull(whileTutorialPending);
		assertEquals(4, pages);
		assertFalse(promo.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() == promo);
	}

	@Test
	public void inAppAlertsSyncStoreAndShowTheDueOne() throws Exception {
		MoboAlertsServer server = alertServer();
		try {
			FreeMainActivity main = start().get();
			// Blocks until the alerts client has fetched the feed over loopback and started the
			// dialog activity. Robolectric does not launch that activity itself, so it is built by
			// hand from the captured intent.
			Intent intent = nextAlert(main);
			String stored = alertRows();
			Activity dialogActivity = Robolectric.buildActivity(MoboAlertDialogActivity.class, intent).setup().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			List<String> shown = AppStartTest.texts(dialog.getWindow().getDecorView());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Intent opened = shadowOf(dialogActivity).getNextStartedActivity();

			System.out.println("In-app alerts: synced and stored [" + stored + "], showed " + shown + "; Open -> " + opened.getAction()
					+ " " + opened.getData() + ", rows now [" + alertRows() + "]");
			assertEquals("7 News shown=0 done=0; 8 Share shown=0 done=0; ", stored);
			// The <b> markup in the message is rendered, so the dialog text holds "Version 2 is
			// out" without tags.
			assertTrue(shown.toString(), shown.contains("News") && shown.contains("Version 2 is out"));
			assertEquals("http://127.0.0.1/news", opened.getDataString());
			// Pressing Open counts one showing of alert 7 and marks it done; alert 8 is untouched.
			assertEquals("7 News shown=1 done=1; 8 Share shown=0 done=0; ", alertRows());
			// last_update holds the newest "updated" value in the feed, which is alert 8's.
			assertEquals("2024-05-03 09:00:00", app.getSharedPreferences("mobo_alerts_prefs", Context.MODE_PRIVATE).getString("last_update", null));
			assertTrue(dialogActivity.isFinishing());
		} finally {
			server.stop();
		}
	}

	/**
	 * Draining the looper after the click lets the button's database writes and started activities
	 * land before the caller reads them.
	 */
	static Activity clickAlert(Intent intent, int button) {
		Activity a = Robolectric.buildActivity(MoboAlertDialogActivity.class, intent).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/**
	 * The server is needed only to fetch the due alert. The later dialogs are opened straight from
	 * the stored rows by the "mobo_alert_id" extra.
	 */
	@Test
	public void alertButtonsLaterDoneAndShare() throws Exception {
		MoboAlertsServer server = alertServer();
		Intent due;
		try {
			due = nextAlert(start().get());
		} finally {
			server.stop();
		}
		// Later counts a showing but leaves the alert not done. Done on the same alert counts a
		// second showing and marks it done.
		clickAlert(due, AlertDialog.BUTTON_NEUTRAL);
		String afterLater = alertRows();
		clickAlert(new Intent(app, MoboAlertDialogActivity.class).putExtra("mobo_alert_id", 7L), AlertDialog.BUTTON_NEGATIVE);
		String afterDone = alertRows();
		// The share alert's positive button opens a chooser around ACTION_SEND carrying
		// buttonPositiveExtra as its text, and marks alert 8 shown and done.
		Activity share = clickAlert(new Intent(app, MoboAlertDialogActivity.class).putExtra("mobo_alert_id", 8L), AlertDialog.BUTTON_POSITIVE);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);

		assertEquals("7 News shown=1 done=0; 8 Share shown=0 done=0; ", afterLater);
		assertEquals("7 News shown=2 done=1; 8 Share shown=0 done=0; ", afterDone);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Try it", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("7 News shown=2 done=1; 8 Share shown=1 done=1; ", alertRows());
	}

	/** xxhdpi marks this app's requests (dpi=480) on the shared loopback port. */
	@Test
	@Config(qualifiers = "xxhdpi")
	public void wrongOrEmptyAlertAnswersAreIgnored() throws Exception {
		// Held in an array so the handler lambda sees the switch from truncated JSON in round 1 to
		// an empty body in round 2.
		String[] body = {"{\"alerts\": oops"};
		AtomicInteger answered = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8735), 0);
		server.createContext("/ma2/", x -> {
			boolean ours = new String(x.getRequestBody().readAllBytes(), "UTF-8").contains("dpi=480");
			byte[] b = body[0].getBytes("UTF-8");
			// A length of -1 tells HttpServer to send no body, which is how round 2 answers with
			// nothing.
			x.sendResponseHeaders(HttpURLConnection.HTTP_OK, b.length == 0 ? -1 : b.length);
			x.getResponseBody().write(b);
			x.close();
			if (ours) answered.incrementAndGet();
		});
		server.start();
		try {
			for (int i = 1; i <= 2; i++) {
				// Clearing the last check time makes each start fetch again instead of waiting out
				// the check interval.
				app.getSharedPreferences("mobo_alerts_prefs", Context.MODE_PRIVATE).edit().remove("last_update_check_time").commit();
				int n = i;
				FreeMainActivity main = start().get();
				// Waits until this round's request, the n-th one marked dpi=480, has been
				// answered.
				await(() -> answered.get() == n ? true : null);
				// About 500 ms more of looper draining, so a dialog started after a failed parse
				// would show up before the null check.
				for (int k = 0; k < 25; k++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
				assertNull(shadowOf(main).getNextStartedActivity());
				assertFalse(main.isFinishing());
				body[0] = "";
			}
			// Neither bad answer stored a row or set last_update.
			assertEquals("", alertRows());
			assertFalse(app.getSharedPreferences("mobo_alerts_prefs", Context.MODE_PRIVATE).contains("last_update"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void usagePingFailsWithoutServerAndTheAppGoesOn() throws Exception {
		ActivityController<FreeMainActivity> c = start();
		String uuid = app.getSharedPreferences("UUID_preferences", Context.MODE_PRIVATE).getString("UUID", null);
		// Volley's finished-request listener catches the ping whether it succeeds or fails, since
		// no server is listening.
		RequestQueue queue = ReflectionHelpers.getStaticField(UUIDHelper.class, "requestQueue");
		List<Request<?>> finished = new ArrayList<Request<?>>();
		queue.addRequestFinishedListener(r -> finished.add(r));
		// The ping awaited is the first request to finish after this pause, stop and restart
		// cycle; its URL carries the stored UUID and act=start.
		c.pause().windowFocusChanged(false);
		c.stop();
		c.restart().start().resume();
		Request<?> ping = await(() -> finished.isEmpty() ? null : finished.get(0));

		System.out.println("Usage ping: GET " + ping.getUrl() + " finished, response delivered=" + ping.hasHadResponseDelivered()
				+ "; main screen resumed=" + !c.get().isFinishing());
		assertTrue(ping.getUrl().contains("uid=" + uuid + "&act=start"));
		assertFalse(ping.hasHadResponseDelivered());
		assertFalse(c.get().isFinishing());
	}
}
