/*
 * Plays challenge mode end to end through AppDriver's touches. openLevel walks from the main page
 * through the level select to a level's table, and potAngle works out a shot that pots a given
 * ball. The tests check that a won round saves its score and stars, and that a lost round offers a
 * replay. Level data is read back from the "LEVEL_DATA" preferences and from the level select's
 * private fields, so the assertions show that saved scores are what unlock the following levels.
 */
package com.ralnotia.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.privalor.basket.Layer;
import com.ralnotia.pool.physics.Ball;
import com.ralnotia.pool.physics.Table;
import com.ralnotia.pool.rules.GameOptions;
import com.ralnotia.pool.rules.Physics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The level select screen, a challenge level played to its result, and the stage's end. */
@RunWith(RobolectricTestRunner.class)
public class AppChallengeTest {
	/**
	 * Rebuilt by openLevel, so each test gets a fresh activity.
	 */
	private AppDriver app;

	/** Arcade on the main page, stage 0's panel, then the level button at (x, y). */
	private Table openLevel(float x, float y) {
		app = new AppDriver(true);
		app.tap(0, 64);
		assertNotSame(app.main.menuScene, app.main.currentScreen);
		app.tap(3, 23);
		// Levels with x past 250 lie on the second page. The arrow is tapped, 80 frames let the
		// page slide in, and x is shifted by 400, so openLevel(600, 110) taps (200, 110) on that
		// page.
		if (x > 250) {
			app.tap(271.5f, 24); // the second page of levels
			app.frames(80);
			x -= 400;
		}
		app.tap(x, y);
		assertSame(app.main.gameScene, app.main.currentScreen);
		assertTrue(app.main.gameScene.mode instanceof Physics);
		return app.main.gameScene.table;
	}

	/** The angle that sends the cue ball to hit ball i into the pocket with the thinnest cut. */
	private static float potAngle(Table t, int i) {
		Ball c = t.balls[0];
		Ball b = t.balls[i];
		float[] p = GameOptions.pocketPositions;
		// bestCos starts below -1, so the first pocket always wins the first comparison.
		double bestCos = -2, gx = 0, gy = 0;
		for (int k = 0; k < 6; k++) {
			double d = Math.hypot(p[2 * k] - b.x, p[2 * k + 1] - b.y);
			double ux = (p[2 * k] - b.x) / d, uy = (p[2 * k + 1] - b.y) / d;
			// The cosine between the ball-to-pocket direction and the cue-to-ball direction; the
			// largest one is the straightest line through the ball, that is, the thinnest cut.
			double cos = (ux * (b.x - c.x) + uy * (b.y - c.y)) / Math.hypot(b.x - c.x, b.y - c.y);
			if (cos > bestCos) {
				bestCos = cos;
				// The contact point: two radii back from the ball's centre, on the side away from
				// the pocket, where the cue ball's centre must be when it strikes.
				gx = b.x - 2 * Ball.RADIUS * ux;
				gy = b.y - 2 * Ball.RADIUS * uy;
			}
		}
		return (float) Math.toDegrees(Math.atan2(gy - c.y, gx - c.x));
	}

	@Test
	public void levelIsWonWithStarsSavedThenContinued() {
		Table t = openLevel(-200, -70);
		// Balls are potted in id order at pull 160, one shot each, and the win asserted below
		// needs every one of them to drop.
		for (int i = 1; i < t.balls.length; i++) {
			app.play(potAngle(t, i), 160);
		}
		assertEquals(4, t.state.state);
		assertEquals(0, t.state.winner);
		// Two hundred frames let the result come up and the score be saved before it is read.
		app.frames(200);
		SharedPreferences data = app.main.getSharedPreferences("LEVEL_DATA", 0);
		// The same value the other test writes for each passed level.
		assertTrue(data.getInt("SCORE_0", -1) >= 100000000);
		app.tap(-32, 5); // continue
		// Round 2 shows that continue loaded the level's next round.
		assertEquals(2, ((Physics) app.main.gameScene.mode).getRound());
		app.tap(-27, -212); // pause, back to the level select through the dialog
		app.tap(-32, 46);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.frames(3);
		// The level select rebuilt its pager from the saved data: the first level now has a star,
		// while the fifth, which has no saved score, is still disabled.
		Object levels = AppDriver.field(AppDriver.field(app.main, "levelSelectScene"), "levelPager");
		assertTrue((Integer) AppDriver.field(((Layer) levels).getItem(0), "stars") >= 1);
		assertEquals(false, AppDriver.field(((Layer) levels).getItem(4), "enabled")); // level 5 stays locked
	}

	@Test
	public void lostLevelIsReplayedAndTheLastRoundEndsTheStage() {
		SharedPreferences.Editor seed = RuntimeEnvironment.getApplication().getSharedPreferences("LEVEL_DATA", 0).edit();
		// SCORE_0 to SCORE_28 are written, so the 29 levels before level 30 count as passed and
		// its button answers.
		for (int i = 0; i < 29; i++) {
			seed.putInt("SCORE_" + i, 100000000);
		}
		seed.commit();
		Table t = openLevel(600, 110); // level 30
		// At most ten shots; the loop stops as soon as the game is over (state 4).
		for (int i = 0; i < 10 && t.state.state != 4; i++) {
			app.play(180, 20); // soft shots away from every ball: fouls
		}
		// Winner 1 is the loss, where the won level in the other test ended with winner 0.
		assertEquals(1, t.state.winner);
		app.frames(100);
		assertTrue(app.shown("resultGroup"));
		assertTrue(app.shown("stageFailedIcon"));
		app.tap(-32, -10); // replay
		assertEquals(1, t.state.state);

		// Called directly, it takes the path that continue takes; after round 30 it ends the stage
		// with a toast and returns to the level select.
		app.main.advanceRound(); // what continue does after a won round 30
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.stage_complete), ShadowToast.getTextOfLatestToast());
		assertSame(AppDriver.field(app.main, "levelSelectScene"), app.main.currentScreen);
		// The failed load shows its toast and leaves the level select on screen instead of opening
		// the table.
		app.main.startLevel(6, 1); // no stage 6 ships
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.level_load_failed), ShadowToast.getTextOfLatestToast());
		assertSame(AppDriver.field(app.main, "levelSelectScene"), app.main.currentScreen);
	}
}
