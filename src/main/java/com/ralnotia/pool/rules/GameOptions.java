/*
 * Adds the two-player rules and the helpers the computer's planner calls. Each evaluate method
 * checks one kind of shot against the current balls, returns a distance or score, or -1, and
 * writes the shot into the public fields, which the caller must read before the next call
 * overwrites them. Bank shots aim at a mirror image across a cushion line and check both legs with
 * isLineClear; aimPot works out the contact point, the cut angle, the power and the score.
 */
package com.ralnotia.pool.rules;

import com.ralnotia.pool.core.AiPlanner;
import com.ralnotia.pool.game.GameMode;
import com.ralnotia.pool.physics.Ball;
import com.ralnotia.pool.physics.Table;

/**
 * Two players at one table, one of them perhaps the computer. The evaluate methods work out a shot
 * for the computer and leave it in shotPower, shotAngle and shotScore (placeX, placeY for the cue
 * ball in hand).
 */
public abstract class GameOptions extends GameMode
{
	/** 0 or 1 against the computer (1 picks the opener at random), 2 two players. */
	public static int opponentMode;
	/** (x, y) of each of the six pockets, in table units. */
	public static float[] pocketPositions = { -1250.0F, -630.0F, -4.0F, -660.0F, 1242.0F, -630.0F, -1250.0F, 650.0F, -4.0F, 680.0F, 1242.0F, 650.0F };
	public float shotPower;
	public float shotAngle;
	public float shotScore;
	public float placeX;
	public float placeY;

	@Override
	public int getKind()
	{
		return 2;
	}

	@Override
	public int getPlayerType(int player)
	{
		// Player 1 is the computer unless opponentMode is 2.
		return ((opponentMode != 2) && (player == 1)) ? 1 : 0;
	}

	@Override
	public int getPlayerSlots()
	{
		return 2;
	}

	@Override
	public AiPlanner getPlanner()
	{
		return new ShotPlanner(this);
	}

	protected boolean isCueInHand(SolverState state)
	{
		return false;
	}

	protected void switchPlayer(SolverState state)
	{
		// Alternates 0 and 1 with two player slots.
		state.currentPlayer = (state.currentPlayer + 1) % getPlayerSlots();
	}

	protected void winFrame(SolverState state)
	{
		state.winner = state.currentPlayer;
		state.state = 4;
		state.finished = true;
	}

	protected void loseFrame(SolverState state)
	{
		state.winner = (state.currentPlayer + 1) % getPlayerSlots();
		state.state = 4;
		state.finished = true;
	}

	/** Puts ball idx back on the long axis at x, moved along it (toward the head when toHead) while the spot is taken. */
	protected void respotBall(Ball[] balls, int idx, float x, boolean toHead)
	{
		// One diameter and a unit per move: 95.3 units toward the head when toHead, away from it
		// otherwise.
		float step = toHead ? -2.0F * Ball.RADIUS - 1.0F : 2.0F * Ball.RADIUS + 1.0F;
		while ((x >= -1225.0F) && (x <= 1217.0F) && !isValidPlacement(balls, idx, x, 10.0F))
			x += step;
		// If the walk leaves the table, the ball is clamped to the end line even if that spot is
		// taken.
		balls[idx].place(Math.max(-1225.0F, Math.min(1217.0F, x)), 10.0F);
	}

	/** Pot ball b into pocket p off the cue ball; -1 when it cannot be done, else the distance. */
	public float evaluatePot(Ball[] balls, int b, int p)
	{
		return aimPot(balls, b, pocketPositions[2 * p], pocketPositions[2 * p + 1], pocketPositions[2 * p], pocketPositions[2 * p + 1], 1.0F);
	}

	/** Pot ball b into pocket p off one cushion; the best cushion's result, or -1. */
	public float evaluateBankPot(Ball[] balls, int b, int p)
	{
		float px = pocketPositions[2 * p];
		float py = pocketPositions[2 * p + 1];
		float best = -1.0F;
		float power = 0.0F;
		float angle = 0.0F;
		float score = 0.0F;
		for (int c = 0; c < 4; c++)
		{
			// Cushions 0 and 1 mirror x, 2 and 3 mirror y; pocket (1242, -630) across the left
			// line becomes (-3692, -630).
			float mx = (c < 2) ? 2.0F * CUSHIONS[c] - px : px;
			float my = (c < 2) ? py : 2.0F * CUSHIONS[c] - py;
			float r = aimPot(balls, b, mx, my, px, py, 0.5F);
			// The highest score wins; each successful aimPot overwrote the fields, so the best
			// shot is copied back at the end, or zeros when none works.
			if ((r >= 0.0F) && ((best < 0.0F) || (this.shotScore > score)))
			{
				best = r;
				power = this.shotPower;
				angle = this.shotAngle;
				score = this.shotScore;
			}
		}
		this.shotPower = power;
		this.shotAngle = angle;
		this.shotScore = score;
		return best;
	}

	/** Hit ball b straight; its distance, or -1 when checkPath and another ball is in the way. */
	public float evaluateDirectHit(Ball[] balls, int b, boolean checkPath)
	{
		float dx = balls[b].x - balls[0].x;
		float dy = balls[b].y - balls[0].y;
		if (checkPath && !isLineClear(balls, balls[0].x, balls[0].y, balls[b].x, balls[b].y, b))
			return -1.0F;
		this.shotAngle = (float)Math.toDegrees(Math.atan2(dy, dx));
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

	/** Hit ball b off one cushion; the shortest path's length, or -1. */
	public float evaluateBankHit(Ball[] balls, int b)
	{
		Ball cue = balls[0];
		float best = -1.0F;
		for (int c = 0; c < 4; c++)
		{
			float mx = (c < 2) ? 2.0F * CUSHIONS[c] - balls[b].x : balls[b].x;
			float my = (c < 2) ? balls[b].y : 2.0F * CUSHIONS[c] - balls[b].y;
			// The mirror trick: a straight line to the ball's image crosses cushion c where the
			// real ball path bounces.
			float s = cushionCrossing(c, cue.x, cue.y, mx, my);
			if (s < 0.0F)
				continue;
			float bx = cue.x + (mx - cue.x) * s;
			float by = cue.y + (my - cue.y) * s;
			if (!isLineClear(balls, cue.x, cue.y, bx, by, b) || !isLineClear(balls, bx, by, balls[b].x, balls[b].y, b))
				continue;
			// The full length through the bounce, which equals the distance to the image.
			float d = (float)Math.hypot(mx - cue.x, my - cue.y);
			if ((best < 0.0F) || (d < best))
			{
				best = d;
				this.shotAngle = (float)Math.toDegrees(Math.atan2(my - cue.y, mx - cue.x));
			}
		}
		return best;
	}

	/** With the cue ball in hand behind the head string, the best spot to pot ball b into pocket p; smaller is better, -1 for none. */
	public float evaluatePlacedPot(Ball[] balls, int b, int p)
	{
		float x0 = balls[0].x;
		float y0 = balls[0].y;
		boolean on = balls[0].onTable;
		float best = -1.0F;
		float power = 0.0F;
		float angle = 0.0F;
		float bx = 0.0F;
		float by = 0.0F;
		// A 4 by 9 grid behind the head string: x -1150, -975, -800, -625 and y from -530 to 550.
		for (float x = -1150.0F; x <= -625.0F; x += 175.0F)
			for (float y = -530.0F; y <= 550.0F; y += 135.0F)
			{
				if (!isValidPlacement(balls, 0, x, y))
					continue;
				// The cue ball is moved for the test because evaluatePot reads balls[0]; it is put
				// back below.
				balls[0].x = x;
				balls[0].y = y;
				balls[0].onTable = true;
				// Storing 1/score makes a higher score a smaller best.
				if ((evaluatePot(balls, b, p) >= 0.0F) && ((best < 0.0F) || (1.0F / this.shotScore < best)))
				{
					best = 1.0F / this.shotScore;
					power = this.shotPower;
					angle = this.shotAngle;
					bx = x;
					by = y;
				}
			}
		balls[0].x = x0;
		balls[0].y = y0;
		balls[0].onTable = on;
		this.shotPower = power;
		this.shotAngle = angle;
		this.placeX = bx;
		this.placeY = by;
		return best;
	}

	/** The cushion lines the ball centres stop at: x left, x right, y top, y bottom. */
	private static final float[] CUSHIONS = { -1225.0F, 1217.0F, -605.0F, 625.0F };

	/** Where along (x0,y0)-(x1,y1) it crosses cushion c, as a fraction, or -1. */
	private static float cushionCrossing(int c, float x0, float y0, float x1, float y1)
	{
		float a = (c < 2) ? x0 : y0;
		float d = (c < 2) ? x1 - x0 : y1 - y0;
		if (d == 0.0F)
			return -1.0F;
		float s = (CUSHIONS[c] - a) / d;
		// Only a crossing strictly between the ends counts: from x = -1000 to -1400, the left line
		// is crossed at 0.5625.
		return ((s > 0.0F) && (s < 1.0F)) ? s : -1.0F;
	}

	/**
	 * Sends ball b toward (aimX, aimY), which is the pocket at (px, py) or its mirror image behind a
	 * cushion. Writes the shot and returns the distance the balls travel, or -1.
	 */
	private float aimPot(Ball[] balls, int b, float aimX, float aimY, float px, float py, float weight)
	{
		Ball cue = balls[0];
		Ball ball = balls[b];
		float ox = aimX - ball.x;
		float oy = aimY - ball.y;
		float od = (float)Math.sqrt(ox * ox + oy * oy);
		if (od < 1.0F)
			return -1.0F;
		ox /= od;
		oy /= od;
		// The ghost ball: where the cue ball's centre must be at contact, one diameter behind the
		// object ball along its path.
		float gx = ball.x - ox * 2.0F * Ball.RADIUS;
		float gy = ball.y - oy * 2.0F * Ball.RADIUS;
		float cx = gx - cue.x;
		float cy = gy - cue.y;
		float cd = (float)Math.sqrt(cx * cx + cy * cy);
		if (cd < 1.0F)
			return -1.0F;
		float cos = (cx * ox + cy * oy) / cd;
		// Cuts sharper than about 72.5 degrees, cos below 0.3, are rejected.
		if (cos < 0.3F)
			return -1.0F;
		if (!isLineClear(balls, cue.x, cue.y, gx, gy, b))
			return -1.0F;
		// Equal points mean the aim is the pocket itself, so the straight path is checked;
		// otherwise the bank is found from which side the image lies.
		if ((aimX == px) && (aimY == py))
		{
			if (!isLineClear(balls, ball.x, ball.y, px, py, b))
				return -1.0F;
		}
		else
		{
			int c = (aimX != px) ? ((aimX < px) ? 0 : 1) : ((aimY < py) ? 2 : 3);
			float s = cushionCrossing(c, ball.x, ball.y, aimX, aimY);
			if (s < 0.0F)
				return -1.0F;
			float bx = ball.x + (aimX - ball.x) * s;
			float by = ball.y + (aimY - ball.y) * s;
			if (!isLineClear(balls, ball.x, ball.y, bx, by, b) || !isLineClear(balls, bx, by, px, py, b))
				return -1.0F;
		}
		// The object ball should still roll at 300 when it reaches the pocket.
		float objectSpeed = (float)Math.sqrt(300.0F * 300.0F + 2.0F * Table.FRICTION * od);
		// Only the part of the cue ball's speed along the line of centres passes on, as in
		// Table.collide, so it must be objectSpeed / cos.
		float cueSpeed = objectSpeed / cos;
		// The cue ball's own travel to the ghost point is added the same way, then 10% extra,
		// within the 4000 limit.
		this.shotPower = Math.min(4000.0F, 1.1F * (float)Math.sqrt(cueSpeed * cueSpeed + 2.0F * Table.FRICTION * cd));
		this.shotAngle = (float)Math.toDegrees(Math.atan2(cy, cx));
		// Straighter and shorter shots score higher: cos 1 over 500 + 1000 gives about 66.7, and a
		// bank's weight 0.5 halves it.
		this.shotScore = weight * cos * cos * 100000.0F / (cd + od);
		return cd + od;
	}

	/** True when a ball can roll from (x0,y0) to (x1,y1) touching no ball but the cue ball and ball skip. */
	private static boolean isLineClear(Ball[] balls, float x0, float y0, float x1, float y1, int skip)
	{
		float dx = x1 - x0;
		float dy = y1 - y0;
		float len2 = dx * dx + dy * dy;
		for (int i = 1; i < balls.length; i++)
		{
			if ((i == skip) || !balls[i].onTable)
				continue;
			// The point on the segment nearest ball i, kept between the ends; a path blocked
			// within 2R of that point fails.
			float t = (len2 == 0.0F) ? 0.0F : ((balls[i].x - x0) * dx + (balls[i].y - y0) * dy) / len2;
			t = Math.max(0.0F, Math.min(1.0F, t));
			float ex = x0 + dx * t - balls[i].x;
			float ey = y0 + dy * t - balls[i].y;
			if (ex * ex + ey * ey < 4.0F * Ball.RADIUS * Ball.RADIUS)
				return false;
		}
		return true;
	}
}
