/*
 * Drives the more-games web activity under Robolectric. open builds the activity through setup and
 * takes the static webView. The tests then call the activity's WebViewClient, WebChromeClient and
 * key listener directly, and read the shadows for loaded URLs, started intents, toasts and
 * dialogs. offline must run before open when a test needs the offline path at creation.
 */
package com.doodlemobile.gamecenter.moregames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesActivityTest
{
	/**
	 * The web store page for the darts link, which the activity should load when no app can take
	 * the market link.
	 */
	private static final String STORE = "http://play.google.com/store/apps/details?id=com.example.darts";

	private MoreGamesActivity activity;
	private WebView web;

	private void open()
	{
		activity = Robolectric.buildActivity(MoreGamesActivity.class).setup().get();
		// The activity keeps its WebView in a static field, read once setup is done.
		web = MoreGamesActivity.webView;
	}

	private static void offline()
	{
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, the activity treats the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The page and a store page after it, as if the user had followed a link. */
	private void twoPagesInHistory()
	{
		shadowOf(web).pushEntryToHistory(MoreGamesActivity.PAGE_URL);
		shadowOf(web).pushEntryToHistory(STORE);
	}

	@Test
	public void opensItsPageWithProgressTitle() throws Exception
	{
		open();
		// On creation the activity loads its own page, and the bundled page links to market: URLs.
		assertEquals(MoreGamesActivity.PAGE_URL, shadowOf(web).getLastLoadedUrl());
		try (InputStream in = activity.getAssets().open("moregames/index.html"))
		{
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("href=\"market://details?id="));
		}
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		chrome.onProgressChanged(web, 30);
		// While progress is under 100 the title reads Loading...; at 100 it becomes the page
		// title, leading space included.
		assertEquals("Loading...", activity.getTitle().toString());
		chrome.onProgressChanged(web, 100);
		assertEquals(" More Games", activity.getTitle().toString());
		// Opening also stores a nonzero STR_NOWDATE, and no network dialog appears while online.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("STR_NOWDATE", 0) > 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tappedMarketLinkOpensOutside()
	{
		open();
		String link = "market://details?id=com.example.darts";
		// true means the activity handled the link itself, by starting a view intent for it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(link, intent.getDataString());
		// the click was logged without an error, so the page did not fall back to the web store
		assertEquals(MoreGamesActivity.PAGE_URL, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void linkWithNoStoreAppLoadsWebStoreOrAsksForNetwork()
	{
		open();
		// With checkActivities on, Robolectric fails startActivity for intents that no activity
		// resolves, so the market intent cannot start.
		shadowOf(activity.getApplication()).checkActivities(true);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "market://details?id=com.example.darts");
		// When online, the fallback loads the store web page into the view.
		assertEquals(STORE, shadowOf(web).getLastLoadedUrl());
		offline();
		client.shouldOverrideUrlLoading(web, "market://details?id=com.example.bowling");
		// When offline, the fallback shows the network dialog and leaves the view on its last
		// page.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(STORE, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void loadErrorShowsToastAndGoesBack()
	{
		open();
		twoPagesInHistory();
		// An error on the store page puts its description into a toast and steps the view back one
		// page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", STORE);
		assertEquals("Load url error, net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
		assertEquals(MoreGamesActivity.PAGE_URL, web.getOriginalUrl());
	}

	@Test
	public void backKeyGoesBackInHistory()
	{
		open();
		twoPagesInHistory();
		shadowOf(web).pushEntryToHistory(STORE + "&page=2");
		// Robolectric's WebView hands no keys to its listener: call the one the activity set
		View.OnKeyListener keys = ReflectionHelpers.getField(
				ReflectionHelpers.callInstanceMethod(web, "getListenerInfo"), "mOnKeyListener");
		// Only ACTION_DOWN is handled; the matching ACTION_UP returns false.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
		assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, KeyEvent.changeAction(back, KeyEvent.ACTION_UP)));
		assertEquals(STORE, web.getOriginalUrl()); // one press, one page
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
		assertEquals(MoreGamesActivity.PAGE_URL, web.getOriginalUrl());
		// On the first page, back is not consumed, which leaves it to the activity.
		assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
	}

	@Test
	public void offlineDialogOpensSettingsOrCloses()
	{
		offline();
		open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button opens the system settings; the looper is idled so the click's posted
		// work runs.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

		// showNetworkDialog is static and can be shown again on demand.
		MoreGamesActivity.showNetworkDialog(activity);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// The negative button only dismisses the dialog: no activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
