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
  public final int getPlayerCount()
  {
    return 10;
  }

  @Override
  public final void evaluateHit(SolverState paramSolverState, int paramInt1, int paramInt2, Ball[] paramArrayOfBall)
  {
    // Only contacts involving the cue ball, index 0, are judged, and i becomes the other ball.
    if ((paramInt1 != 0) && (paramInt2 != 0))
    {
      return;
    }
    PlayerState localPlayerState = (PlayerState)paramSolverState;
    int i = paramInt2;
    if (paramInt1 != 0)
      i = paramInt1;
    // Only the first cue contact of a turn counts, since firstHitBall is -1 between turns. Hitting
    // anything but the lowest ball on the table is a foul.
    if (localPlayerState.firstHitBall <= 0)
    {
      localPlayerState.firstHitBall = i;
      if (!isPathClear(paramSolverState, paramArrayOfBall, i))
        localPlayerState.foul = true;
    }
  }

  @Override
  public final void clampToTable(SolverState paramSolverState, Ball paramBall)
  {
    // Phase 0 keeps the cue ball at the left end, with x from -1225 to -612.5. Later phases allow
    // the whole table.
    if (((PlayerState)paramSolverState).phase == 0)
    {
      if (paramBall.x < -1225.0F)
        paramBall.x = -1225.0F;
      if (paramBall.x > -612.5F)
        paramBall.x = -612.5F;
      if (paramBall.y < -605.0F)
        paramBall.y = -605.0F;
      if (paramBall.y > 625.0F)
        paramBall.y = 625.0F;
    }
    else
    {
      if (paramBall.x < -1225.0F)
        paramBall.x = -1225.0F;
      if (paramBall.x > 1217.0F)
        paramBall.x = 1217.0F;
      if (paramBall.y < -605.0F)
        paramBall.y = -605.0F;
      if (paramBall.y > 625.0F)
        paramBall.y = 625.0F;
    }
  }

  @Override
  public final void onTurnUpdate(SolverState paramSolverState, Ball[] paramArrayOfBall, Pocket[] paramArrayOfPocket)
  {
    // Balls outside the table bounds are taken off and hidden before any rule is judged.
    for (int i = 0; i < paramArrayOfBall.length; i++)
      if ((paramArrayOfBall[i].x < -1225.0F) || (paramArrayOfBall[i].x > 1217.0F) || (paramArrayOfBall[i].y < -605.0F) || (paramArrayOfBall[i].y > 625.0F))
      {
        paramArrayOfBall[i].onTable = false;
        paramArrayOfBall[i].setVisible(false);
      }
    paramSolverState.state = 1;
    PlayerState localPlayerState = (PlayerState)paramSolverState;
    if (localPlayerState.phase == 0)
    {
      // On the first turn it is a foul unless hitCount is above zero or pocketCount has reached 3.
      // Phase then moves to 1 for good.
      if ((localPlayerState.hitCount == 0) && (localPlayerState.pocketCount < 3))
        localPlayerState.foul = true;
      localPlayerState.phase = 1;
    }
    // The cue ball leaving the table is a foul, and it is respotted at x -705.
    if (!paramArrayOfBall[0].onTable)
    {
      localPlayerState.foul = true;
      respotBall(paramArrayOfBall, 0, -705.0F, true);
    }
    // Pocketing ball 9 decides the frame: with a foul the shooter loses, otherwise the shooter
    // wins.
    if (localPlayerState.nineHit)
    {
      if (localPlayerState.foul)
      {
        paramSolverState.fouledPlayer = paramSolverState.currentPlayer;
        loseFrame(localPlayerState);
      }
      else
      {
        winFrame(localPlayerState);
      }
    }
    else
    {
      // Ball 9 off the table without being pocketed is put back at x 590.1303, and the shot is
      // judged as any other.
      if (!paramArrayOfBall[9].onTable)
        respotBall(paramArrayOfBall, 9, 590.1303F, false);
      // It is a foul if no ball was pocketed and incrementScore was never called. It is also a
      // foul if the cue ball never touched a ball.
      if ((localPlayerState.hitCount == 0) && (localPlayerState.pocketCount == 0))
        localPlayerState.foul = true;
      if (localPlayerState.firstHitBall == -1)
        localPlayerState.foul = true;
      if (localPlayerState.foul)
      {
        paramSolverState.fouledPlayer = paramSolverState.currentPlayer;
        localPlayerState.foulStreak[localPlayerState.currentPlayer] += 1;
        if (localPlayerState.foulStreak[localPlayerState.currentPlayer] >= 3);
      }
      else
      {
        localPlayerState.foulStreak[localPlayerState.currentPlayer] = 0;
      }
      // A foul sets state 3 and passes the turn. A legal shot that pockets nothing also passes it.
      if (localPlayerState.foul)
      {
        Log.d("Pool", "Player fouled!");
        localPlayerState.state = 3;
        switchPlayer(localPlayerState);
      }
      else if (localPlayerState.hitCount == 0)
      {
        switchPlayer(localPlayerState);
      }
      // Per-turn fields start fresh for the next shot.
      localPlayerState.foul = false;
      localPlayerState.firstHitBall = -1;
      localPlayerState.hitCount = 0;
      localPlayerState.pocketCount = 0;
      localPlayerState.nineHit = false;
    }
  }

  @Override
  public final void syncBalls(Ball[] paramArrayOfBall, Pocket[] paramArrayOfPocket)
  {
    tableView.updateBalls(paramArrayOfPocket);
  }

  @Override
  public final boolean isReady(SolverState paramSolverState)
  {
    return true;
  }

  @Override
  public final boolean onBallPocketed(SolverState paramSolverState, int paramInt, Ball[] paramArrayOfBall, Pocket paramPocket)
  {
    PlayerState localPlayerState = (PlayerState)paramSolverState;
    // Pocketing the cue ball is a foul and returns false. Any other ball adds to hitCount, and
    // ball 9 also sets nineHit.
    if (paramInt == 0)
    {
      localPlayerState.foul = true;
      return false;
    }
    if (paramInt == 9)
      localPlayerState.nineHit = true;
    localPlayerState.hitCount += 1;
    return true;
  }

  /** A ball is a legal target only while every lower-numbered ball is off the table. */
  @Override
  public final boolean isPathClear(SolverState paramSolverState, Ball[] paramArrayOfBall, int paramInt)
  {
    // The cue ball is never a legal target. For target 3, balls 1 and 2 must both be off the
    // table.
    if (paramInt != 0)
    {
      for (int i = 1; i < paramInt; i++)
        if (paramArrayOfBall[i].onTable)
          return false;
      return true;
    }
    return false;
  }

  @Override
  public final SolverState createState()
  {
    PlayerState localPlayerState = new PlayerState(this);
    localPlayerState.scores = new int[getPlayerSlots()];
    localPlayerState.foulStreak = new int[getPlayerSlots()];
    return localPlayerState;
  }

  @Override
  public final void resetState(SolverState paramSolverState)
  {
    paramSolverState.state = 3;
    paramSolverState.shotCount = 0;
    // In opponentMode 1 the opening player is 0 or 1 at random; otherwise it is always 0. Phase 0
    // restarts the first-turn rules.
    paramSolverState.currentPlayer = ((opponentMode == 1) ? Settings.random.nextInt(2) : 0);
    paramSolverState.winner = -1;
    paramSolverState.turnCount = 0;
    Arrays.fill(paramSolverState.scores, 0);
    paramSolverState.finished = false;
    paramSolverState.frameCount = 0;
    paramSolverState.pottedCount = 0;
    paramSolverState.turnCount = 0;
    paramSolverState.foulCount = 0;
    paramSolverState.missCount = 0;
    paramSolverState.fouledPlayer = -1;
    PlayerState localPlayerState = (PlayerState)paramSolverState;
    localPlayerState.foul = false;
    localPlayerState.firstHitBall = -1;
    localPlayerState.hitCount = 0;
    localPlayerState.pocketCount = 0;
    localPlayerState.nineHit = false;
    localPlayerState.phase = 0;
    Arrays.fill(localPlayerState.foulStreak, 0);
  }

  @Override
  public final void clearTurn(SolverState paramSolverState)
  {
    PlayerState localPlayerState = (PlayerState)paramSolverState;
    localPlayerState.foul = false;
    localPlayerState.firstHitBall = -1;
    localPlayerState.nineHit = false;
    // Clears every player's foulStreak, not only the shooter's. hitCount and pocketCount are left
    // as they are.
    Arrays.fill(localPlayerState.foulStreak, 0);
  }

  @Override
  public final void incrementScore(SolverState paramSolverState)
  {
    ((PlayerState)paramSolverState).pocketCount += 1;
  }

  @Override
  protected final boolean isCueInHand(SolverState paramSolverState)
  {
    // Cue in hand holds only before the first turn ends.
    return ((PlayerState)paramSolverState).phase == 0;
  }
}
