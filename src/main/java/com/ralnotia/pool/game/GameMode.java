/*
 * Holds the defaults every mode starts from: one human player, sixteen balls, a triangle rack, no
 * planner and rule hooks that accept any non-cue ball. The table calls createState, resetState
 * before play, rackBalls to lay out the object balls and the hooks during and after each shot;
 * subclasses override only what their rules change. setTable must run before syncPockets.
 */
package com.ralnotia.pool.game;

import com.ralnotia.pool.core.AiPlanner;
import com.ralnotia.pool.physics.Ball;
import com.ralnotia.pool.physics.Pocket;
import com.ralnotia.pool.rules.SolverState;

/**
 * Base of every mode. The table asks it how the balls are racked and calls its rule hooks while a
 * shot runs; the screen asks it what to show.
 */
public abstract class GameMode
{
	/** Difficulty 0..2. */
	public int difficulty;
	protected GameListener tableView;

	public void setTable(GameListener listener)
	{
		this.tableView = listener;
	}

	/** 1 classic, 2 versus, 3 challenge, 4 tutorial. */
	public abstract int getKind();

	/** 0 a human, 1 the computer. */
	public int getPlayerType(int player)
	{
		return 0;
	}

	/** The aim at the start of a rack, in degrees; 0 points to the rack. */
	public float getInitialAngle()
	{
		return 0.0F;
	}

	/** The number of balls on the table, the cue ball included. */
	public int getBallCount()
	{
		return 16;
	}

	public int getPlayerSlots()
	{
		return 1;
	}

	/** The computer's planner, or null when no player is the computer. */
	public AiPlanner getPlanner()
	{
		return null;
	}

	public SolverState createState()
	{
		SolverState state = new SolverState();
		// One score per player slot; resetState zeroes them but keeps the length.
		state.scores = new int[getPlayerSlots()];
		return state;
	}

	public void resetState(SolverState state)
	{
		state.state = 3;
		state.currentPlayer = 0;
		state.winner = -1;
		state.fouledPlayer = -1;
		java.util.Arrays.fill(state.scores, 0);
		state.finished = false;
	}

	/** Puts the object balls (1 and up) at their starting spots. */
	public void rackBalls(Ball[] balls)
	{
		// Rows of a triangle, or of a diamond for nine balls; the apex sits on the foot spot and the 8
		// (the 9 in a diamond) in the middle of the third row.
		int count = balls.length - 1;
		// Fifteen balls fill the rows 1 to 5 exactly; the row of 6 is there for larger counts.
		int[] rows = (count == 9) ? new int[] { 1, 2, 3, 2, 1 } : new int[] { 1, 2, 3, 4, 5, 6 };
		int middle = (count == 9) ? 9 : 8;
		int[] order = new int[count];
		for (int i = 0; i < count; i++)
			order[i] = i + 1;
		// order starts as 1, 2, 3, … by spot; the swap puts the middle ball at spot 4, the middle
		// of the third row, and the ball it displaced at the middle ball's old spot, so with 15
		// balls spot 4 gets 8 and spot 7 gets 5.
		if (count >= middle)
		{
			order[middle - 1] = order[4];
			order[4] = middle;
		}
		// Rows of touching balls are √3·R apart along x and 2R apart along y; the 0.5 added to
		// each leaves a small gap.
		float dx = Ball.RADIUS * 1.7321F + 0.5F;
		float dy = Ball.RADIUS * 2.0F + 0.5F;
		int spot = 0;
		// row % rows.length repeats the pattern if the balls outlast it; y centres each row on 10,
		// so a row of 3 puts k = 0, 1, 2 at 10 - dy, 10 and 10 + dy.
		for (int row = 0; spot < count; row++)
			for (int k = 0; (k < rows[row % rows.length]) && (spot < count); k++, spot++)
				balls[order[spot]].place(590.1303F + row * dx, 10.0F + (k - (rows[row % rows.length] - 1) * 0.5F) * dy);
	}

	public void clearTurn(SolverState state)
	{
	}

	public boolean isReady(SolverState state)
	{
		return true;
	}

	/** Balls a and b touched. */
	public void evaluateHit(SolverState state, int a, int b, Ball[] balls)
	{
	}

	/** A ball touched a cushion after the shot's first contact. */
	public void onCushionHit(SolverState state)
	{
	}

	/** Ball idx fell into pocket; true when it was a legal ball to pocket. */
	public boolean onBallPocketed(SolverState state, int idx, Ball[] balls, Pocket pocket)
	{
		// Base rule: any ball but the cue ball counts as a legal pot.
		return idx != 0;
	}

	/** Every ball is at rest after a shot. */
	public void onTurnUpdate(SolverState state, Ball[] balls, Pocket[] pockets)
	{
		state.state = 1;
	}

	/** Called while the table updates, with the milliseconds that passed. */
	public void updateTime(SolverState state, long ms)
	{
	}

	public void syncPockets(Ball[] balls, Pocket[] pockets)
	{
		this.tableView.updatePockets(pockets);
	}

	/** Keeps a placed ball inside the cushions. */
	public void clampToTable(SolverState state, Ball ball)
	{
		// Clamps each axis on its own to the same bounds isValidPlacement checks.
		ball.x = Math.max(-1225.0F, Math.min(1217.0F, ball.x));
		ball.y = Math.max(-605.0F, Math.min(625.0F, ball.y));
	}

	/** True when ball idx may be placed there, between the cushions and clear of the other balls. */
	public boolean isValidPlacement(Ball[] balls, int idx, float x, float y)
	{
		if ((x < -1225.0F) || (x > 1217.0F) || (y < -605.0F) || (y > 625.0F))
			return false;
		for (int i = 0; i < balls.length; i++)
			if ((i != idx) && balls[i].onTable)
			{
				float dx = balls[i].x - x;
				float dy = balls[i].y - y;
				// Centres closer than two radii would overlap; the test compares squares,
				// distance² against 4r², to avoid a square root.
				if (dx * dx + dy * dy < 4.0F * Ball.RADIUS * Ball.RADIUS)
					return false;
			}
		return true;
	}

	/** True when ball idx is a legal first target. */
	public boolean isLegalTarget(SolverState state, Ball[] balls, int idx)
	{
		// Base rule: any ball but the cue ball may be hit first.
		return idx != 0;
	}
}
