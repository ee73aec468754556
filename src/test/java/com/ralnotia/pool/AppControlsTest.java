/*
 * Exercises the table screen's touch controls and the pause menu through AppDriver, reading the
 * game's private state by reflection to check each effect. startEightBall taps the single player
 * page and then an 8-ball button, and keeps the new table. The quit tests show that both the pause
 * menu's quit dialog and the activity's own shutdown store the current score under "HS0" in the
 * "Highscore" preferences.
 */
package com.ralnotia.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.ralnotia.pool.physics.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The table's controls, pause and quit, and what leaving the app does to a running game. */
@RunWith(RobolectricTestRunner.class)
public class AppControlsTest {
	private AppDriver app;
	private Table table;

	/**
	 * gameY picks the 8-ball button; the tests pass 110 for the timed game.
	 */
	private void startEightBall(float gameY) {
		app.tap(-326, 57);
		app.tap(-126, gameY);
		table = app.main.gameScene.table;
	}

	private boolean paused() {
		return (Boolean) AppDriver.field(app.main.gameScene, "paused");
	}

	/** Cue drag, fine-aim slider, spin pad, ghost line, help overlay, power bar, ball in hand. */
	@Test
	public void tableControlsAimSpinShootAndPlace() {
		app = new AppDriver(true);
		// The settings page, where the aim line is switched on before the game starts; BACK then
		// returns to the main page.
		app.tap(142, 30);
		app.tap(75, 80); // aim line on
		app.back();
		startEightBall(-30);
		app.aim(30);
		// Half a degree of slack, because the drag ends on touch points along a 60-unit circle.
		assertEquals(30, app.main.gameScene.aimAngle, 0.5);
		app.aim(0);
		assertTrue(app.shown("ghostLine"));
		// A one-unit drag on the slider turns the aim past 0.02 degrees from 0, a far finer step
		// than a drag of the cue.
		app.drag(100, 220, 101, 220, 3); // the slider right of the spin button
		assertTrue(app.main.gameScene.aimAngle > 0.02f);
		app.tap(-28, 214); // spin button opens the pad
		assertTrue(app.main.gameScene.spinPad.isVisible());
		assertTrue(app.main.gameScene.spinPad.getWidth() > app.main.gameScene.spinDot.getWidth()); // the pad, the dot on it
		// The drag starts at the pad's centre; 50 units to the right set spinX to 0.5, and letting
		// go closes the pad.
		app.drag(0, 0, 50, 0, 2);
		assertEquals(0.5, app.main.gameScene.spinX, 0.01);
		assertFalse(app.main.gameScene.spinPad.isVisible());
		app.tap(332, -212); // help
		assertTrue(app.shown("guideBack"));
		app.back();
		assertFalse(app.shown("guideBack"));
		app.shoot(150);
		assertEquals(1, table.state.shotCount);

		app = new AppDriver(true);
		app.tap(-142, 80);
		app.tap(-126, 115); // two players: the break starts with the ball in hand
		table = app.main.gameScene.table;
		// State 3 is the ball in hand.
		assertEquals(3, table.state.state);
		float[] c = app.ballAt(0);
		// Dragging the cue ball 80 units up and 10 left leaves it where the rules accept it, so
		// the ring shows and the invalid marker does not. A tap on the ball then confirms the
		// spot, and aiming (state 1) begins.
		app.drag(c[0], c[1], c[0] - 10, c[1] - 80, 6);
		assertTrue(app.shown("placeRing"));
		assertFalse(app.shown("invalidPlaceMarker"));
		c = app.ballAt(0);
		app.tap(c[0], c[1]);
		assertEquals(1, table.state.state);
	}

	/** Pause and resume by button, BACK and the activity; play again; quit, no then yes. */
	@Test
	public void pauseResumePlayAgainAndQuitWithTheDialog() {
		app = new AppDriver(true);
		startEightBall(110);
		app.tap(-27, -212);
		assertTrue(paused());
		app.tap(-32, -14); // continue
		assertFalse(paused());
		// BACK toggles the pause: the first press pauses, the second resumes.
		app.back();
		assertTrue(paused());
		app.back();
		assertFalse(paused());
		// Pausing the activity pauses the game. Resuming the activity leaves it paused, so the
		// pause menu's play again button is still there to tap.
		app.controller.pause();
		assertTrue(paused());
		app.controller.resume();
		app.tap(-32, 106); // play again
		assertFalse(paused());
		assertEquals(0, table.state.shotCount);

		app.play(0, 200);
		// Written straight into the state so that the saved score is known exactly.
		table.state.scores[0] = 1234; // a score to keep
		app.tap(-27, -212);
		app.tap(-32, 46); // back to the menu
		// No keeps the game running; three frames run before the screen is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.frames(3);
		assertSame(app.main.gameScene, app.main.currentScreen);
		app.tap(-32, 46);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.frames(3);
		assertSame(app.main.menuScene, app.main.currentScreen);
		// The quit confirmed with yes saved this score as the best.
		assertEquals(1234, app.main.getSharedPreferences("Highscore", 0).getInt("HS0", 0));
	}

	/** Closing the app during a timed game keeps its score as the best one. */
	@Test
	public void leavingMidGameSavesTheScore() {
		app = new AppDriver(true);
		startEightBall(110);
		// The first shot is straight, then the angles spread as i * 137 % 360 (137, 274, 51, and
		// so on) until something scores.
		for (int i = 0; i < 12 && table.state.scores[0] == 0; i++) {
			app.play(i == 0 ? 0 : i * 137 % 360, 200);
		}
		int score = table.state.scores[0];
		assertNotEquals(0, score);
		// Shutting the activity down, with no quit dialog, is enough to save the score.
		app.controller.pause().stop().destroy();
		assertEquals(score, app.main.getSharedPreferences("Highscore", 0).getInt("HS0", 0));
	}
}
