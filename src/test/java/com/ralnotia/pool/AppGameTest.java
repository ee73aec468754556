/*
 * Plays whole games from the menu with AppDriver. start opens a page and then a game button;
 * scoreSomething shoots until player 0 scores; playOut plays every human turn and waits out the
 * computer's until the result panel shows. Assertions read the table's state, the sound pool's
 * played resources and the "Highscore" preferences, so each test checks what a finished game
 * records as well as what it shows.
 */
package com.ralnotia.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.privalor.basket.sound.SoundManager;
import com.ralnotia.pool.physics.Table;
import com.ralnotia.pool.rules.Settings;
import com.ralnotia.pool.rules.SingleGameScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Games started from the menu and played with touches until their result panel. */
@RunWith(RobolectricTestRunner.class)
public class AppGameTest {
	private AppDriver app;
	private Table table;

	@Before
	public void seed() {
		// Seeded before each test, so whatever the game draws from Settings.random repeats from
		// run to run.
		Settings.random.setSeed(3);
	}

	/** From the main page: page button, then game button. */
	private void start(boolean guided, float pageX, float pageY, float gameX, float gameY) {
		// Each call builds a new driver, so a second start begins in a new activity.
		app = new AppDriver(guided);
		app.tap(pageX, pageY);
		app.tap(gameX, gameY);
		table = app.main.gameScene.table;
		assertSame(app.main.gameScene, app.main.currentScreen);
	}

	/** Straight break, then aimed shots until a ball has scored. */
	private void scoreSomething() {
		// At most twelve shots; the assertion fails the test if none of them scored.
		for (int i = 0; i < 12 && table.state.scores[0] == 0; i++) {
			app.play(i == 0 ? 0 : i * 137 % 360, 200);
		}
		assertTrue(table.state.scores[0] > 0);
	}

	/** Every human turn is played until the game is over. */
	private void playOut() {
		for (int i = 0; i < 300 && table.state.state != 4; i++) {
			// Player type 0 is a human, played with varied angles and pulls (at i = 4, angle 188
			// and pull 120 + 24 = 144). Other turns get 20 frames of 250 ms, five seconds, to
			// play.
			if (app.main.gameScene.mode.getPlayerType(table.state.currentPlayer) == 0) {
				app.play(i * 137 % 360, 120 + i * 31 % 100);
			} else {
				app.frames(20, 250);
			}
		}
		assertEquals(4, table.state.state);
		app.frames(10);
		assertTrue(app.shown("resultGroup"));
	}

	/** A timed 8-ball game scores, clears a rack, runs out of time, keeps its best score. */
	@Test
	public void timedEightBallEndsWithTheResultAndItsBestScore() {
		start(true, -326, 57, -126, 110);
		assertEquals(16, table.balls.length);
		scoreSomething();
		// The sound manager's pool is a static field, read by passing the class.
		SoundPool pool = (SoundPool) AppDriver.field(SoundManager.class, "pool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.strike));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.blackpocket));
		for (int i = 1; i < 16; i++) {
			// Marking every object ball off the table makes the rack count as cleared on the
			// following frames.
			table.balls[i].onTable = false; // the rack is cleared
		}
		// Three seconds of frames for the clear to be rated, its bonus paid and the balls
		// re-racked.
		app.frames(30, 100);
		assertEquals(1, table.state.frameCount); // rated, its bonus paid
		assertTrue(table.balls[1].onTable); // and a new rack set
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.eight));
		int score = table.state.scores[0];
		// Forty frames of ten seconds each give 400 seconds of game time, which ends the timed
		// game.
		app.frames(40, 10000);
		assertEquals(4, table.state.state);
		app.frames(10);
		assertTrue(app.shown("resultGroup"));
		assertTrue(app.shown("resultHeader"));
		// The saved best equals the score read after the re-rack, since no shot was played after
		// that.
		assertTrue(app.shown("newRecordBadge"));
		assertEquals(score, app.main.getSharedPreferences("Highscore", 0).getInt("HS0", 0));
		// After a game over, the result panel's button goes to the menu without a dialog.
		app.tap(-32, 52); // back to the menu
		assertSame(app.main.menuScene, app.main.currentScreen);
	}

	/** Untimed 9-ball keeps going; timed 9-ball ends and can be played again. */
	@Test
	public void nineBallUntimedRunsOnAndTimedEnds() {
		start(true, -326, 57, 113, -30);
		assertEquals(10, table.balls.length);
		// The same 400 seconds leave the untimed game still aiming.
		app.frames(40, 10000);
		assertEquals(1, table.state.state);

		start(true, -326, 57, 113, 110);
		app.frames(40, 10000);
		assertEquals(4, table.state.state);
		app.frames(10);
		// The table kept by start is checked after play again, so the assertion requires play
		// again to reuse that table.
		app.tap(-32, -10); // play again
		assertEquals(1, table.state.state);
		assertFalse(app.shown("resultGroup"));
	}

	/** The computer plays its turns, and the match's end is recorded as a win or a loss. */
	@Test
	public void matchAgainstTheComputerIsRecorded() {
		start(true, -142, 80, -126, -25);
		assertTrue(app.main.gameScene.mode instanceof SingleGameScreen);
		// Player type 1 is the computer.
		assertEquals(1, app.main.gameScene.mode.getPlayerType(1));
		playOut();
		android.content.SharedPreferences hs = app.main.getSharedPreferences("Highscore", 0);
		// Exactly one of the two counters went up by one, whichever side won.
		assertEquals(1, hs.getInt("HS6", 0) + hs.getInt("HS12", 0));
		// Exactly one of the two titles is shown.
		assertTrue(app.shown("winTitle") != app.shown("loseTitle"));
		assertTrue(org.robolectric.shadows.ShadowToast.shownToastCount() > 0); // a foul was told
	}

	/** Two players take turns, and the winner is shown. */
	@Test
	public void twoPlayerMatchShowsTheWinner() {
		start(true, -142, 80, -126, 115);
		assertEquals(0, app.main.gameScene.mode.getPlayerType(1));
		boolean secondPlayed = false;
		for (int i = 0; i < 300 && table.state.state != 4; i++) {
			// Records whether player 1 ever had the turn, which proves the turns changed hands.
			secondPlayed |= table.state.currentPlayer == 1;
			app.play(i * 137 % 360, 120 + i * 31 % 100);
		}
		assertTrue(secondPlayed);
		assertEquals(4, table.state.state);
		app.frames(10);
		assertTrue(app.shown("p1WinsTitle") != app.shown("p2WinsTitle"));
	}

	/** The tutorial's one shot marks the game guided, a match follows, the menu unlocks. */
	@Test
	public void tutorialLeadsToAMatchAndUnlocksTheMenu() {
		// Not guided, so the vs page's game starts the tutorial (kind 4) instead of a match.
		start(false, -142, 80, -126, -25);
		assertEquals(4, app.main.gameScene.mode.getKind());
		app.frames(30);
		assertTrue(app.shown("guideFinger"));
		app.shoot(200);
		app.untilRest(200);
		app.frames(10);
		// The one shot finished the tutorial: guided is set, and a match against the computer has
		// taken its place.
		assertTrue(app.main.guided);
		assertTrue(app.main.gameScene.mode instanceof SingleGameScreen);
		app.tap(-27, -212); // pause
		app.tap(-32, 46); // back to the menu
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		app.frames(3);
		assertSame(app.main.menuScene, app.main.currentScreen);
		// The settings button now answers, which it does not do before the tutorial.
		app.tap(142, 30);
		assertEquals(3, app.main.menuScene.currentPage);
	}
}
