/*
 * Checks the menu pages by tapping their buttons through AppDriver and reading the menu's private
 * fields and the saved preferences. Settings go to the "Setting" store when the activity stops and
 * come back on the next start. The felt, the cue, the best scores and the records live in
 * "Highscore". The last tests follow the rate button and the widget to the activities they start.
 */
package com.ralnotia.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.privalor.basket.sound.SoundManager;
import com.privalor.basket.sprite.Sprite;
import com.ralnotia.pool.rules.GameOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main menu's pages, driven by touches at their buttons (view units, centre 0, 0). */
@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {
	/** The settings page's switches and difficulty survive a restart of the activity. */
	@Test
	public void settingsAreSavedOnStopAndRestored() {
		AppDriver app = new AppDriver(true);
		// Page 3 is settings, reached from the main page.
		app.tap(142, 30);
		assertEquals(3, app.main.menuScene.currentPage);
		app.tap(190, -88); // sound off
		app.tap(75, -35); // music on
		app.tap(190, 17); // difficulty 2
		app.tap(75, 80); // aim line on
		assertTrue(app.main.gameScene.showAimLine);
		assertEquals(163, ((Sprite[]) AppDriver.field(app.main.menuScene, "indicators"))[0].getX(), 0); // sound's mark on off
		// Stopping and destroying the activity writes the settings.
		app.controller.pause().stop().destroy();
		// The static switches are turned the other way, so the new activity can get the chosen
		// values only from storage.
		SoundManager.setSoundEnabled(true);
		SoundManager.setMusicEnabled(false);

		// AppDriver rewrites only the Guided flag, so the other saved settings reach the new
		// activity unchanged.
		AppDriver again = new AppDriver(true);
		assertFalse(SoundManager.isSoundEnabled());
		assertTrue(SoundManager.isMusicEnabled());
		assertEquals(2, again.main.menuScene.difficulty);
		assertTrue(again.main.menuScene.showAimLine);
		assertTrue(again.main.gameScene.showAimLine);
	}

	/** The felt and cue chosen on their pages are saved and dress the next game. */
	@Test
	public void tableAndCueChoicesAreUsedByTheNextGame() {
		AppDriver app = new AppDriver(true);
		app.tap(142, 30);
		app.tap(-200, 150); // table page
		assertEquals(5, app.main.menuScene.currentPage);
		// Each choice is saved as soon as it is tapped, before any game starts.
		app.tap(65, 20); // felt 2
		app.tap(-325, 206); // back to settings
		app.tap(200, 150); // cue page
		assertEquals(6, app.main.menuScene.currentPage);
		app.tap(220, 56); // cue 3, on its pitch background
		SharedPreferences prefs = app.main.getSharedPreferences("Highscore", 0);
		assertEquals(2, prefs.getInt("TABLE", -1));
		// Both choices are kept in the "Highscore" preferences beside the scores.
		assertEquals(3, prefs.getInt("STICK", -1));

		// Two taps on the back button: cue page to settings, then settings to main.
		app.tap(-325, 206);
		app.tap(-325, 206); // main page
		app.tap(-326, 57); // single player
		app.tap(-126, -30); // 8-ball
		assertEquals(app.main.gameScene, app.main.currentScreen);
		assertEquals(2, AppDriver.field(app.main.gameScene, "tableTheme"));
		// assertSame requires the stick sprite to use the very region object the atlas returns for
		// "stick_3".
		assertSame(Assets.getAtlas("stick_pack").findRegion("stick_3"), AppDriver.field(AppDriver.field(app.main.gameScene, "stickSprite"), "region"));
	}

	/** Best scores and records are shown, reset all clears them, submit is answered. */
	@Test
	public void highScoresAreShownAndReset() {
		// Written before the driver is built, so the menu loads these values.
		RuntimeEnvironment.getApplication().getSharedPreferences("Highscore", 0).edit()
				.putInt("HS0", 4200).putInt("HS6", 3).putInt("HS12", 1).commit();
		AppDriver app = new AppDriver(true);
		app.tap(142, 30);
		app.tap(0, 150);
		assertEquals(4, app.main.menuScene.currentPage);
		Object[] labels = (Object[]) AppDriver.field(app.main.menuScene, "digitLabels");
		assertEquals(4200, ((int[]) AppDriver.field(app.main.menuScene, "highScores"))[0]);
		// Each label's length is its digit count, 4 for 4200.
		assertEquals(4, AppDriver.field(labels[0], "length")); // "4200"
		assertEquals(3, AppDriver.field(labels[6], "length")); // "3/1"
		app.tap(225, -113); // submit the best score
		app.tap(120, -113); // reset all
		// After reset the best score label shows a single digit.
		assertEquals(1, AppDriver.field(labels[0], "length")); // "0"
		// A removed key would return the default -1, so reading 0 shows that reset writes zeros.
		assertEquals(0, app.main.getSharedPreferences("Highscore", 0).getInt("HS6", -1));
		app.tap(-325, 206);
		assertEquals(3, app.main.menuScene.currentPage);
	}

	/** The rate button opens the game's store page. */
	@Test
	public void rateOpensTheStorePage() {
		AppDriver app = new AppDriver(true);
		// The button's place depends on the view's width, and the driver's 720-wide view puts it
		// at (-142, -60).
		app.tap(-142, -60); // on a view under 800 wide the rate button sits here
		Intent intent = shadowOf(app.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.ralnotia.pool", intent.getDataString());
	}

	/** The hidden swipe opens the vs page, and its games against the computer use mode 0. */
	@Test
	public void hiddenGestureOpensTheVsPageWithModeZero() {
		AppDriver app = new AppDriver(true);
		// Set to 1 first, so a 0 read after the game starts can only come from the vs page.
		GameOptions.opponentMode = 1;
		// A swipe from left to right across the upper part of the main page.
		app.drag(-229, -147, 159, -143, 3);
		assertEquals(2, app.main.menuScene.currentPage);
		app.tap(113, -25); // 9-ball against the computer
		assertEquals(0, GameOptions.opponentMode);
	}

	/** The home-screen widget's icon starts Main. */
	@Test
	public void widgetClickStartsMain() {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		// One widget is built from the app's widget layout, and its icon is clicked through the
		// view Robolectric renders for it.
		int id = shadowOf(manager).createWidgets(LuncherWidget.class, R.layout.luncher_widget, 1)[0];
		shadowOf(manager).getViewFor(id).findViewById(R.id.widget_icon).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Main.class.getName(), started.getComponent().getClassName());
	}
}
