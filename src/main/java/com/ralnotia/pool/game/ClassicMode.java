/*
 * Scores a single-player game: onBallPocketed adds points per object ball, onTurnUpdate settles
 * each shot into a foul, a miss or neither, and updateTime runs the clock. rateClear and
 * applyClearBonus turn a rack's misses and fouls into a bonus and reset them for the next rack.
 */
package com.ralnotia.pool.game;

import com.ralnotia.pool.physics.Ball;
import com.ralnotia.pool.physics.Pocket;
import com.ralnotia.pool.rules.Settings;
import com.ralnotia.pool.rules.SolverState;

/**
 * One player clears rack after rack and every pocketed ball scores. A timed game ends when its
 * clock runs out; with Settings.untimed it is not. A pocketed cue ball comes back in hand.
 * Per rack the state counts missCount (shots that pocketed nothing) and foulCount.
 */
public abstract class ClassicMode extends GameMode
{
  /** The length of a timed game, in ms. */
  private static final int GAME_TIME = 300000;
  private static final int BALL_POINTS = 100;
  private static final int CLEAR_POINTS = 1000;

  @Override
  public final int getKind()
  {
    return 1;
  }

  /** 2 for a rack cleared without a miss or foul, 1 for at most three of them, else 0. */
  public static int rateClear(SolverState state)
  {
    int slips = state.missCount + state.foulCount;
    if (slips == 0)
      return 2;
    // Two misses and one foul make 3 slips and rate 1; four slips rate 0.
    return (slips <= 3) ? 1 : 0;
  }

  /** Adds the bonus for a cleared rack and starts the next rack's counts. */
  public void applyClearBonus(SolverState state, int rating)
  {
    // The bonus is (rating + 1) × 1000: 3000 for a rating of 2, 1000 for 0.
    state.scores[0] += (rating + 1) * CLEAR_POINTS;
    state.frameCount += 1;
    state.missCount = 0;
    state.foulCount = 0;
  }

  @Override
  public void resetState(SolverState state)
  {
    super.resetState(state);
    state.state = 1;
    state.remainingTime = GAME_TIME;
    state.shotCount = 0;
    state.frameCount = 0;
    state.pottedCount = 0;
    state.missCount = 0;
    state.foulCount = 0;
  }

  @Override
  public boolean onBallPocketed(SolverState state, int idx, Ball[] balls, Pocket pocket)
  {
    // The cue ball scores nothing and is not a legal pot.
    if (idx == 0)
      return false;
    state.scores[0] += BALL_POINTS;
    state.pottedCount += 1;
    return true;
  }

  @Override
  public void onTurnUpdate(SolverState state, Ball[] balls, Pocket[] pockets)
  {
    state.state = 1;
    if (!balls[0].onTable)
    {
      state.foulCount += 1;
      // The cue ball goes back on the table at a fixed spot and state becomes 3, the value
      // GameMode.resetState starts from.
      balls[0].place(-705.0F, 10.0F);
      state.state = 3;
    }
    else if (state.pottedCount == 0)
    {
      state.missCount += 1;
    }
    // Reset per shot, so the miss test above looks only at the shot just finished.
    state.pottedCount = 0;
  }

  /** Counts the clock down; at 0 the game ends, once the balls are at rest. */
  @Override
  public void updateTime(SolverState state, long ms)
  {
    if (Settings.untimed)
      return;
    // Clamped at 0: 500 ms left and a 700 ms frame give 0, not -200.
    state.remainingTime = (int)Math.max(0L, state.remainingTime - ms);
    // While state is 2 the end waits for a later call; once time is 0 and state is not 2, the game
    // ends with player 0 as winner.
    if ((state.remainingTime == 0) && (state.state != 2))
    {
      state.winner = 0;
      state.state = 4;
      state.finished = true;
    }
  }
}
