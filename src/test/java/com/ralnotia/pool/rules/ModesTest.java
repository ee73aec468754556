/*
 * Runs each game mode on a real Table. start installs the mode and resets it, lay clears the
 * object balls and places chosen ones, and shoot fires and then steps 16 ms updates until the
 * balls stop. The listener records every popup code, which the challenge test compares as one
 * whole sequence. The tests cover the classic rack's rating and bonus, 8-ball groups and the
 * eight, 9-ball's respot, every challenge layout, the challenge's shot count and the tutorial's
 * single shot.
 */
package com.ralnotia.pool.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privalor.basket.util.Util;
import com.ralnotia.pool.LevelLoader;
import com.ralnotia.pool.game.ClassicMode;
import com.ralnotia.pool.game.GameListener;
import com.ralnotia.pool.game.GameMode;
import com.ralnotia.pool.physics.Ball;
import com.ralnotia.pool.physics.Pocket;
import com.ralnotia.pool.physics.Table;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each mode's own rules, judged on shots the real table simulates. */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {
	private final List<Integer> popups = new ArrayList<Integer>();
	private Table table;

	@Before
	public void setUp() {
		Util.context = RuntimeEnvironment.getApplication();
		table = new Table(new GameListener() {
			public void queuePopup(int counter, int code) {
				// Codes are kept in order so that a whole game's popups can be compared at once.
				popups.add(code);
			}

			public void updatePockets(Pocket[] pockets) {
			}

			public void spawnScorePopup(int combo, float x, float y) {
			}

			public void addPocketBall(int player, Ball ball) {
			}
		});
	}

	private void start(GameMode mode) {
		table.setMode(mode);
		table.reset();
	}

	/** Only the given balls (id, x, y) besides the cue ball stay on the table. */
	private void lay(float cueX, float cueY, float... balls) {
		for (int i = 1; i < table.balls.length; i++) {
			table.balls[i].onTable = false;
		}
		table.balls[0].place(cueX, cueY);
		for (int i = 0; i < balls.length; i += 3) {
			table.balls[(int) balls[i]].place(balls[i + 1], balls[i + 2]);
		}
	}

	private void shoot(float power, float angle) {
		table.shoot(power, 0, 0, angle);
		for (int i = 0; i < 2000 && table.state.state == 2; i++) {
			table.update(16);
		}
	}

	@Test
	public void clearedClassicRackIsRatedScoredAndReRacked() {
		// A static switch that stays set for later tests in the same run.
		Settings.untimed = true;
		PlayerState2 mode = new PlayerState2();
		start(mode);
		// The cue ball heads along x = -4 with nothing in its path and goes down; the mode then
		// gives ball in hand (state 3) with the cue ball back on the table.
		lay(-4, 400, 1, 500, 300);
		shoot(2000, 90);
		assertEquals(3, table.state.state);
		assertTrue(table.balls[0].onTable);
		table.confirmPlacement();
		lay(-4, 300, 1, -4, 500);
		shoot(2500, 90);
		assertEquals(1, table.state.state);
		// One potted ball scores 100.
		assertEquals(100, table.state.scores[0]);
		int rating = ClassicMode.rateClear(table.state);
		assertEquals(1, rating);
		// Rating 1's bonus and the new rack bring the score from 100 to 2100, a bonus of 2000
		// here.
		mode.applyClearBonus(table.state, rating);
		table.nextRack();
		assertEquals(2100, table.state.scores[0]);
		// The same state rates 2 once the bonus is paid and the balls are re-racked.
		assertEquals(2, ClassicMode.rateClear(table.state));
		for (int i = 1; i < 10; i++) {
			// nextRack puts balls 1 to 9 back on the table.
			assertTrue(table.balls[i].onTable);
		}
	}

	@Test
	public void eightBallFirstLegalPotTakesTheGroupAndAWrongFirstHitFouls() {
		GameOptions.opponentMode = 2;
		start(new SingleGameScreen());
		assertEquals(3, table.state.state);
		// From (-900, 300) to ball 3 at (-1000, 400) the line is (-100, 100), which is 135
		// degrees.
		lay(-900, 300, 3, -1000, 400, 11, 500, -300);
		table.confirmPlacement();
		shoot(2000, 135);
		assertFalse(table.balls[3].onTable);
		// A legal first pot keeps the turn and gives player 0 ball 3's group.
		assertEquals(1, table.state.state);
		assertEquals(0, table.state.currentPlayer);
		lay(-4, 300, 11, -4, 500, 2, 500, -300);
		// Ball 11, from the other group, is struck first, so the foul hands ball in hand to player
		// 1.
		shoot(2500, 90);
		assertEquals(3, table.state.state);
		assertEquals(0, table.state.fouledPlayer);
		assertEquals(1, table.state.currentPlayer);
	}

	@Test
	public void eightBallLastWinsAndAnEarlyEightLoses() {
		GameOptions.opponentMode = 2;
		SingleGameScreen mode = new SingleGameScreen();
		start(mode);
		lay(-900, 300, 3, -1000, 400, 8, 500, -300);
		table.confirmPlacement();
		shoot(2000, 135);
		// The turn is still player 0's, and the eight is the last ball left.
		lay(-900, 300, 8, -1000, 400);
		shoot(2000, 135);
		assertEquals(4, table.state.state);
		assertEquals(0, table.state.winner);
		// The mode is reused; reset starts a new game from scratch.
		start(mode);
		lay(-900, 300, 11, -1000, 400);
		table.confirmPlacement();
		shoot(2000, 135);
		// Player 0 now holds ball 11's group and ball 12 is still on the table, so potting the
		// eight loses.
		lay(-900, 300, 8, -1000, 400, 12, 500, -300);
		shoot(2000, 135);
		assertEquals(4, table.state.state);
		assertEquals(1, table.state.winner);
	}

	@Test
	public void nineOffTheTableIsRespottedAndTheShotStillJudged() {
		GameOptions.opponentMode = 2;
		GameRules mode = new GameRules();
		start(mode);
		// Moved off the table without a shot; onTurnUpdate is called directly to judge the turn.
		table.balls[9].x = 1500;
		mode.onTurnUpdate(table.state, table.balls, table.pockets);
		assertTrue(table.balls[9].onTable);
		// Right after reset this counts as a foul by player 0: the nine is respotted and player 1
		// gets ball in hand.
		assertEquals(3, table.state.state);
		assertEquals(0, table.state.fouledPlayer);
		assertEquals(1, table.state.currentPlayer);
	}

	@Test
	public void everyChallengeLayoutLoads() {
		Physics mode = new Physics();
		for (int level = 0; level < 6; level++) {
			for (int round = 1; round <= 30; round++) {
				// Stages 0 to 5 with rounds 1 to 30 give 180 layouts; each must load, and every
				// ball must lie where the mode allows it.
				LevelLoader.reset();
				assertTrue(mode.loadLevel(level, round, LevelLoader.loadLayout(RuntimeEnvironment.getApplication(), round, level)));
				start(mode);
				assertTrue(table.balls.length > 2);
				for (Ball ball : table.balls) {
					assertTrue(mode.isValidPlacement(table.balls, ball.id, ball.x, ball.y));
				}
			}
		}
		LevelLoader.reset();
		// Round 31 has no layout, so loading it is refused.
		assertFalse(mode.loadLevel(0, 31, LevelLoader.loadLayout(RuntimeEnvironment.getApplication(), 31, 0)));
		// A layout string with a token that is not a number is refused too.
		assertFalse(mode.loadLevel(0, 1, "0 0 0 0 0 0 -705 10 x 0"));
	}

	@Test
	public void challengeRunsOutOfShotsAndMarkedPocketGivesOneBack() {
		Physics mode = new Physics();
		// A layout string is passed straight to loadLevel, with no stored level.
		assertTrue(mode.loadLevel(0, 1, "0 0 0 0 1 0 -4 300 -4 500 900 -400"));
		start(mode);
		shoot(2500, 90);
		// After the first shot pots its ball, the remaining count reads 7 and the score 1000.
		assertEquals(7, table.state.remainingTime);
		assertEquals(1000, table.state.scores[0]);
		lay(-4, 300, 2, -4, 500);
		// A shot away from the balls: the cue ball stays inside x = -1225, and the count drops to
		// 5.
		shoot(2000, 180);
		assertTrue(table.balls[0].x > -1225);
		assertEquals(5, table.state.remainingTime);
		for (int i = 0; i < 5; i++) {
			assertEquals(1, table.state.state);
			lay(-4, 300, 2, -4, 500);
			// Soft shots at power 600; after the fifth the count is used up and the level is lost,
			// winner 1.
			shoot(600, 90);
		}
		assertEquals(4, table.state.state);
		assertEquals(1, table.state.winner);
		// Seven shots were played in all, and their seven popup codes come in order.
		assertEquals("[5, 1, 0, 0, 0, 0, 0]", popups.toString());
	}

	@Test
	public void tutorialEndsAfterItsShot() {
		start(new Collision());
		assertEquals(1, table.state.state);
		// aimDistance sets the target that findTargetBall reports, so it is called first.
		table.aimDistance(-15.5f);
		assertEquals(1, table.findTargetBall());
		shoot(3000, -15.5f);
		assertFalse(table.balls[1].onTable);
		// The tutorial's one shot pots ball 1 and ends the game.
		assertEquals(4, table.state.state);
	}
}
