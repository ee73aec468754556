package com.ralnotia.pool.game;

import com.ralnotia.pool.physics.Ball;
import com.ralnotia.pool.physics.Pocket;

/**
 * What the table reports to the screen showing it.
 */
public interface GameListener
{
	/** shotsLeft: the value shown in the challenge panel; popup: the popup to show, 0..5. */
	void queuePopup(int shotsLeft, int popup);

	/** Moves the pocket markers to the pockets and shows their status. */
	void updatePockets(Pocket[] pockets);

	/** A ball went down at (x, y) in table units, combo balls so far in this shot. */
	void spawnScorePopup(int combo, float x, float y);

	/** Adds a pocketed ball to a player's row. */
	void addPocketBall(int player, Ball ball);
}
