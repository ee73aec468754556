/*
 * A plain mutable holder that the game modes read and write directly. It does no checking, and
 * scores stays null until a mode creates it.
 */
package com.ralnotia.pool.rules;

/**
 * The state of one game: its phase, the players' turn, scores and counters.
 */
public class SolverState
{
	/** 1 aiming, 2 balls rolling, 3 cue ball in hand, 4 game over. */
	public int state;
	public int currentPlayer;
	public int winner;
	public int fouledPlayer;
	/** Milliseconds left in a timed game; shots left in a challenge. */
	public int remainingTime;
	public int[] scores;
	public int shotCount;
	public int turnCount;
	public boolean finished;
	public int frameCount;
	public int pottedCount;
	public int foulCount;
	public int missCount;
}
