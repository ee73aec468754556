/*
 * Starts Main without the tutorial done and checks that it opens on the main menu, that only the
 * vs button answers until the tutorial is finished, and how the volume keys, the promotion dialog,
 * pausing and BACK behave.
 */
package com.ralnotia.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.view.KeyEvent;

import com.doodlemobile.gamecenter.PromoteDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Main starts on the main menu, and its pages take touches and BACK. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
	@Test
	public void startsOnTheMainMenu() {
		AppDriver app = new AppDriver();
		assertSame(app.main.menuScene, app.main.currentScreen);
		assertEquals(0, app.main.menuScene.currentPage);
		// before the tutorial only the vs button (-142, 80) answers
		app.tap(142, 30);
		// Still page 0: the settings button is ignored before the tutorial.
		assertEquals(0, app.main.menuScene.currentPage);
		app.tap(-142, 80);
		assertEquals(2, app.main.menuScene.currentPage);
		app.back();
		assertEquals(0, app.main.menuScene.currentPage);
		// the volume keys work the game's stream; the promotion dialog
		assertEquals(AudioManager.STREAM_MUSIC, app.main.getVolumeControlStream());
		app.main.showDialog(980002);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PromoteDialog);
		// Pausing and stopping leave the activity running, not finishing.
		app.controller.pause().stop();
		assertFalse(app.main.isFinishing());
		app.controller.start().resume();
		// On the main page a full BACK press, down then up, finishes the activity.
		app.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(app.main.isFinishing());
	}
}
