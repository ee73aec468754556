/*
 * Builds a real Table with 9-ball rules and a listener that records the id of each pocketed ball,
 * then sets positions by hand and steps the simulation until the balls stop. lay puts the game
 * past its break, in aiming state; roll runs update in 16 ms steps while the balls move (state 2).
 * The tests check the rules' decisions on turns, fouls, ball in hand and the win, and the two
 * aiming queries.
 */
package com.ralnotia.pool.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privalor.basket.util.Util;
import com.ralnotia.pool.game.GameListener;
import com.ralnotia.pool.rules.GameOptions;
import com.ralnotia.pool.rules.GameRules;
import com.ralnotia.pool.rules.PlayerState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 9-ball through the table: GameRules judges each shot the table simulates. */
@RunWith(RobolectricTestRunner.class)
public class TableTest {
	private final List<Integer> row = new ArrayList<Integer>();
	private Table table;

	@Before
	public void setUp() {
		Util.context = RuntimeEnvironment.getApplication();
		// A static shared by every test, set before the table and its rules are built.
		GameOptions.opponentMode = 2;
		table = new Table(new GameListener() {
			public void queuePopup(int counter, int code) {
			}

			public void updatePockets(Pocket[] pockets) {
			}

			public void spawnScorePopup(int combo, float x, float y) {
			}

			public void addPocketBall(int player, Ball ball) {
				// Each pocketed ball's id is recorded in order for the assertions.
				row.add(ball.id);
			}
		});
		table.setMode(new GameRules());
		// After reset the game waits for the break's ball in hand, state 3.
		table.reset();
	}

	/** Past the break, aiming, with only the given balls (id, x, y) on the table besides the cue ball. */
	private void lay(float cueX, float cueY, float... balls) {
		((PlayerState) table.state).phase = 1;
		table.state.state = 1;
		for (int i = 1; i < table.balls.length; i++) {
			table.balls[i].onTable = false;
		}
		table.balls[0].place(cueX, cueY);
		for (int i = 0; i < balls.length; i += 3) {
			table.balls[(int) balls[i]].place(balls[i + 1], balls[i + 2]);
		}
	}

	private void roll() {
		// At most 2000 steps of 16 ms, or 32 seconds of game time.
		for (int i = 0; i < 2000 && table.state.state == 2; i++) {
			table.update(16);
		}
	}

	@Test
	public void straightShotPocketsTheBallAndTheTurnStays() {
		// The cue ball and ball 1 share x = -4, so angle 90 drives straight along y; the nine sits
		// far off, so the game goes on.
		lay(-4, 300, 1, -4, 500, 9, -900, -400);
		table.shoot(2500, 0, 0, 90);
		// The shot moves the state to 2 at once, before any update runs.
		assertEquals(2, table.state.state);
		roll();
		assertTrue(!table.balls[1].onTable && table.balls[0].onTable);
		assertEquals(1, table.state.state);
		assertEquals(0, table.state.currentPlayer);
		// Only ball 1 went down, and the shooter kept the turn.
		assertEquals("[1]", row.toString());
	}

	@Test
	public void aBreakMustDriveThreeBallsToARail() {
		table.confirmPlacement();
		// A break at power 1000 and angle 0 is a foul by player 0, with ball in hand for the other
		// player.
		table.shoot(1000, 0, 0, 0);
		roll();
		assertEquals(3, table.state.state);
		assertEquals(0, table.state.fouledPlayer);
		table.reset();
		table.confirmPlacement();
		// At power 3000 the same break is legal: no fouled player (-1), and aiming goes on.
		table.shoot(3000, 0, 0, 0);
		roll();
		assertEquals(1, table.state.state);
		assertEquals(-1, table.state.fouledPlayer);
	}

	@Test
	public void shootingOutsideTheAimIsIgnored() {
		// Still in the break's ball in hand (state 3), so the shot is refused and the cue ball
		// stays still.
		table.shoot(2500, 0, 0, 0);
		assertEquals(3, table.state.state);
		assertEquals(0, table.balls[0].vx, 0);
	}

	@Test
	public void hittingAHigherBallFirstGivesTheCueBallInHand() {
		// Ball 2 lies in line while ball 1 is far away, so hitting 2 first is the foul.
		lay(-4, 300, 1, -900, -400, 2, -4, 500, 9, 900, -400);
		table.shoot(1000, 0, 0, 90);
		roll();
		assertEquals(3, table.state.state);
		assertEquals(0, table.state.fouledPlayer);
		assertEquals(1, table.state.currentPlayer);
		// Ball 1 lies at (-900, -400), so a cue ball placed there is refused and the state stays
		// 3; moved to (-900, 300), it is accepted.
		table.balls[0].x = -900;
		table.balls[0].y = -400;
		table.confirmPlacement();
		assertEquals(3, table.state.state);
		table.balls[0].y = 300;
		table.confirmPlacement();
		assertEquals(1, table.state.state);
	}

	@Test
	public void pocketedCueBallIsAFoulAndRespotted() {
		// Nothing lies on this line; the assertions show the cue ball went down, was put back and
		// the turn passed.
		lay(-4, 400, 1, -900, -400, 9, 900, -400);
		table.shoot(2000, 0, 0, 90);
		roll();
		assertEquals(3, table.state.state);
		assertEquals(1, table.state.currentPlayer);
		assertTrue(table.balls[0].onTable);
		// The assertion pins the respotted cue ball at x = -705.
		assertEquals(-705, table.balls[0].x, 0);
	}

	@Test
	public void pocketingTheNineLegallyWins() {
		lay(-4, 300, 9, -4, 500);
		// Player 1 shoots, so the win is shown to go to the shooter rather than simply to player
		// 0.
		table.state.currentPlayer = 1;
		table.shoot(2500, 0, 0, 90);
		roll();
		assertEquals(4, table.state.state);
		assertEquals(1, table.state.winner);
	}

	@Test
	public void drawBringsTheCueBallBackAfterTheHit() {
		lay(-400, 10, 1, 0, 10, 9, -900, -400);
		// The third argument, 1, is the draw spin: the cue ball comes back left of -200 while ball
		// 1 runs on past 300.
		table.shoot(1500, 0, 1, 0);
		roll();
		assertTrue(table.balls[0].x < -200);
		assertTrue(table.balls[1].x > 300);
	}

	@Test
	public void aimNamesTheBallInLineOrACushion() {
		lay(-4, 10, 3, 500, 10, 9, -900, -400);
		// The centres are 504 units apart along the line, and the cue ball stops two radii short,
		// touching ball 3.
		assertEquals(504 - 2 * Ball.RADIUS, table.aimDistance(0), 0.01);
		assertEquals(3, table.findTargetBall());
		// Nothing lies at 180 degrees, so the distance is to the cushion: from x = -4 it reaches
		// -1225, the same limit ModesTest checks the cue ball against.
		assertEquals(1221, table.aimDistance(180), 0.01);
		// findTargetBall reports what the last aimDistance call found, so each is asserted right
		// after its call.
		assertEquals(-1, table.findTargetBall());
	}
}
