package com.ralnotia.pool.rules;

import android.util.Log;

import com.ralnotia.pool.physics.Ball;
import com.ralnotia.pool.physics.Pocket;

import java.util.Arrays;

/**
 * Rules where the lowest ball must be hit first and pocketing ball 9 ends the frame.
 */
public final class GameRules extends GameOptions
{
  @Override
  public final int getBallCount()
  {
    return 10;
  }

  @Override
  public final void evaluateHit(SolverState state, int a, int b, Ball[] balls)
  {
    // Only contacts involving the cue ball, index 0, are judged, and other becomes the other ball.
    if ((a != 0) && (b != 0))
    {
      return;
    }
    PlayerState playerState = (PlayerState)state;
    int other = b;
    if (a != 0)
      other = a;
    // Only the first cue contact of a turn counts, since firstHitBall is -1 between turns. Hitting
    // anything but the lowest ball on the table is a foul.
    if (playerState.firstHitBall <= 0)
    {
      playerState.firstHitBall = other;
      if (!isLegalTarget(state, balls, other))
        playerState.foul = true;
    }
  }

  @Override
  public final void clampToTable(SolverState state, Ball ball)
  {
    // Phase 0 keeps the cue ball at the left end, with x from -1225 to -612.5. Later phases allow
    // the whole table.
    if (((PlayerState)state).phase == 0)
    {
      if (ball.x < -1225.0F)
        ball.x = -1225.0F;
      if (ball.x > -612.5F)
        ball.x = -612.5F;
      if (ball.y < -605.0F)
        ball.y = -605.0F;
      if (ball.y > 625.0F)
        ball.y = 625.0F;
    }
    else
    {
      if (ball.x < -1225.0F)
        ball.x = -1225.0F;
      if (ball.x > 1217.0F)
        ball.x = 1217.0F;
      if (ball.y < -605.0F)
        ball.y = -605.0F;
      if (ball.y > 625.0F)
        ball.y = 625.0F;
    }
  }

  @Override
  public final void onTurnUpdate(SolverState state, Ball[] balls, Pocket[] pockets)
  {
    // Balls outside the table bounds are taken off and hidden before any rule is judged.
    for (int i = 0; i < balls.length; i++)
      if ((balls[i].x < -1225.0F) || (balls[i].x > 1217.0F) || (balls[i].y < -605.0F) || (balls[i].y > 625.0F))
      {
        balls[i].onTable = false;
        balls[i].setVisible(false);
      }
    state.state = 1;
    PlayerState playerState = (PlayerState)state;
    if (playerState.phase == 0)
    {
      // On the first turn it is a foul unless a ball was pocketed or a ball touched a cushion
      // at least 3 times.
      // Phase then moves to 1 for good.
      if ((playerState.pocketedCount == 0) && (playerState.cushionCount < 3))
        playerState.foul = true;
      playerState.phase = 1;
    }
    // The cue ball leaving the table is a foul, and it is respotted at x -705.
    if (!balls[0].onTable)
    {
      playerState.foul = true;
      respotBall(balls, 0, -705.0F, true);
    }
    // Pocketing ball 9 decides the frame: with a foul the shooter loses, otherwise the shooter
    // wins.
    if (playerState.nineDown)
    {
      if (playerState.foul)
      {
        state.fouledPlayer = state.currentPlayer;
        loseFrame(playerState);
      }
      else
      {
        winFrame(playerState);
      }
    }
    else
    {
      // Ball 9 off the table without being pocketed is put back at x 590.1303, and the shot is
      // judged as any other.
      if (!balls[9].onTable)
        respotBall(balls, 9, 590.1303F, false);
      // It is a foul if no ball was pocketed and onCushionHit was never called. It is also a
      // foul if the cue ball never touched a ball.
      if ((playerState.pocketedCount == 0) && (playerState.cushionCount == 0))
        playerState.foul = true;
      if (playerState.firstHitBall == -1)
        playerState.foul = true;
      if (playerState.foul)
      {
        state.fouledPlayer = state.currentPlayer;
        playerState.foulStreak[playerState.currentPlayer] += 1;
        if (playerState.foulStreak[playerState.currentPlayer] >= 3);
      }
      else
      {
        playerState.foulStreak[playerState.currentPlayer] = 0;
      }
      // A foul sets state 3 and passes the turn. A legal shot that pockets nothing also passes it.
      if (playerState.foul)
      {
        Log.d("Pool", "Player fouled!");
        playerState.state = 3;
        switchPlayer(playerState);
      }
      else if (playerState.pocketedCount == 0)
      {
        switchPlayer(playerState);
      }
      // Per-turn fields start fresh for the next shot.
      playerState.foul = false;
      playerState.firstHitBall = -1;
      playerState.pocketedCount = 0;
      playerState.cushionCount = 0;
      playerState.nineDown = false;
    }
  }

  @Override
  public final void syncPockets(Ball[] balls, Pocket[] pockets)
  {
    tableView.updatePockets(pockets);
  }

  @Override
  public final boolean isReady(SolverState state)
  {
    return true;
  }

  @Override
  public final boolean onBallPocketed(SolverState state, int idx, Ball[] balls, Pocket pocket)
  {
    PlayerState playerState = (PlayerState)state;
    // Pocketing the cue ball is a foul and returns false. Any other ball adds to pocketedCount,
    // and ball 9 also sets nineDown.
    if (idx == 0)
    {
      playerState.foul = true;
      return false;
    }
    if (idx == 9)
      playerState.nineDown = true;
    playerState.pocketedCount += 1;
    return true;
  }

  /** A ball is a legal target only while every lower-numbered ball is off the table. */
  @Override
  public final boolean isLegalTarget(SolverState state, Ball[] balls, int idx)
  {
    // The cue ball is never a legal target. For target 3, balls 1 and 2 must both be off the
    // table.
    if (idx != 0)
    {
      for (int i = 1; i < idx; i++)
        if (balls[i].onTable)
          return false;
      return true;
    }
    return false;
  }

  @Override
  public final SolverState createState()
  {
    PlayerState playerState = new PlayerState(this);
    playerState.scores = new int[getPlayerSlots()];
    playerState.foulStreak = new int[getPlayerSlots()];
    return playerState;
  }

  @Override
  public final void resetState(SolverState state)
  {
    state.state = 3;
    state.shotCount = 0;
    // In opponentMode 1 the opening player is 0 or 1 at random; otherwise it is always 0. Phase 0
    // restarts the first-turn rules.
    state.currentPlayer = ((opponentMode == 1) ? Settings.random.nextInt(2) : 0);
    state.winner = -1;
    state.turnCount = 0;
    Arrays.fill(state.scores, 0);
    state.finished = false;
    state.frameCount = 0;
    state.pottedCount = 0;
    state.turnCount = 0;
    state.foulCount = 0;
    state.missCount = 0;
    state.fouledPlayer = -1;
    PlayerState playerState = (PlayerState)state;
    playerState.foul = false;
    playerState.firstHitBall = -1;
    playerState.pocketedCount = 0;
    playerState.cushionCount = 0;
    playerState.nineDown = false;
    playerState.phase = 0;
    Arrays.fill(playerState.foulStreak, 0);
  }

  @Override
  public final void clearTurn(SolverState state)
  {
    PlayerState playerState = (PlayerState)state;
    playerState.foul = false;
    playerState.firstHitBall = -1;
    playerState.nineDown = false;
    // Clears every player's foulStreak, not only the shooter's. pocketedCount and cushionCount are
    // left as they are.
    Arrays.fill(playerState.foulStreak, 0);
  }

  @Override
  public final void onCushionHit(SolverState state)
  {
    ((PlayerState)state).cushionCount += 1;
  }

  @Override
  protected final boolean isCueInHand(SolverState state)
  {
    // Cue in hand holds only before the first turn ends.
    return ((PlayerState)state).phase == 0;
  }
}
