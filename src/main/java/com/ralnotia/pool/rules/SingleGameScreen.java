/*
 * Keeps per-shot facts in fields. evaluateHit records the first ball the cue ball touches,
 * onBallPocketed records the pots, and onTurnUpdate turns them into a win, a loss, a group
 * assignment, a foul or a change of player. clearTurn wipes these facts and resetState also calls
 * it. groups and breakShot last across shots until resetState.
 */
package com.ralnotia.pool.rules;

import com.ralnotia.pool.physics.Ball;
import com.ralnotia.pool.physics.Pocket;

/**
 * 8-ball for two: against the computer or a second player. The table is open until a player's
 * first legal pot gives them that ball's group, solids 1-7 or stripes 9-15, and the other player
 * the other. The 8 comes last: pocketing it as the legal target wins, any other 8 loses. A foul
 * gives the other player the cue ball in hand.
 */
public final class SingleGameScreen extends GameOptions
{
  private static final int OPEN = 0;
  private static final int SOLIDS = 1;
  private static final int STRIPES = 2;
  /** Each player's group. */
  private final int[] groups = new int[2];
  /** The break: the cue ball is placed behind the head string. */
  private boolean breakShot;
  private int firstHitBall;
  private int firstPotted;
  private int ownPotted;
  private boolean foul;
  private boolean eightDown;

  @Override
  public final int getBallCount()
  {
    return 16;
  }

  private static int groupOf(int idx)
  {
    // Meaningful only for 1..15 without the 8: the 8 would map to STRIPES, so callers test for it
    // first.
    return (idx < 8) ? SOLIDS : STRIPES;
  }

  @Override
  public final void resetState(SolverState state)
  {
    super.resetState(state);
    // With opponentMode 1 the opening player is drawn at random; otherwise player 0 breaks.
    state.currentPlayer = ((opponentMode == 1) ? Settings.random.nextInt(2) : 0);
    state.shotCount = 0;
    state.foulCount = 0;
    this.groups[0] = OPEN;
    this.groups[1] = OPEN;
    this.breakShot = true;
    clearTurn(state);
  }

  @Override
  public final void clearTurn(SolverState state)
  {
    this.firstHitBall = -1;
    this.firstPotted = 0;
    this.ownPotted = 0;
    this.foul = false;
    this.eightDown = false;
  }

  /** The first ball the cue ball touches must be a legal target. */
  @Override
  public final void evaluateHit(SolverState state, int a, int b, Ball[] balls)
  {
    // Only the first contact that involves the cue ball counts; ball-to-ball contacts and later
    // contacts are ignored.
    if (((a != 0) && (b != 0)) || (this.firstHitBall != -1))
      return;
    // One index is 0, so the sum is the other ball's index.
    this.firstHitBall = a + b;
    if (!isLegalTarget(state, balls, this.firstHitBall))
      this.foul = true;
  }

  /** On an open table any ball but the 8; then the player's group; once it is cleared, the 8. */
  @Override
  public final boolean isLegalTarget(SolverState state, Ball[] balls, int idx)
  {
    if (idx == 0)
      return false;
    int group = this.groups[state.currentPlayer];
    if (group == OPEN)
      return idx != 8;
    // While any ball of the shooter's group is still on the table, only that group is legal; once
    // none is left, only the 8.
    for (int i = 1; i < balls.length; i++)
      if ((i != 8) && balls[i].onTable && (groupOf(i) == group))
        return (idx != 8) && (groupOf(idx) == group);
    return idx == 8;
  }

  /** True for a ball of the shooter's group (any ball on an open table) and for the 8. */
  @Override
  public final boolean onBallPocketed(SolverState state, int idx, Ball[] balls, Pocket pocket)
  {
    if (idx == 0)
    {
      this.foul = true;
      return false;
    }
    if (idx == 8)
    {
      this.eightDown = true;
      return true;
    }
    // The first non-8 ball pocketed picks the group on an open table, whatever its group.
    if (this.firstPotted == 0)
      this.firstPotted = idx;
    int group = this.groups[state.currentPlayer];
    // An opponent's ball returns false and does not count toward keeping the turn.
    if ((group != OPEN) && (group != groupOf(idx)))
      return false;
    this.ownPotted += 1;
    return true;
  }

  @Override
  public final void onTurnUpdate(SolverState state, Ball[] balls, Pocket[] pockets)
  {
    state.state = 1;
    this.breakShot = false;
    // A shot that touches no ball is a foul.
    if (this.firstHitBall == -1)
      this.foul = true;
    if (this.eightDown)
    {
      // With the 8 down the frame ends at once. A foul loses; otherwise the first ball hit
      // decides, and a hit on the 8 is only clean when the 8 was the legal target, since hitting
      // it earlier already fouled.
      if (this.foul)
      {
        state.fouledPlayer = state.currentPlayer;
        loseFrame(state);
      }
      else if (this.firstHitBall == 8)
        winFrame(state);
      else
        loseFrame(state);
      return;
    }
    int player = state.currentPlayer;
    if (!this.foul && (this.groups[player] == OPEN) && (this.firstPotted != 0))
    {
      this.groups[player] = groupOf(this.firstPotted);
      // SOLIDS + STRIPES is 3, so the opponent gets the other group. Example: pot 11 first, the
      // shooter takes STRIPES (2) and the opponent 3 - 2, which is SOLIDS.
      this.groups[1 - player] = SOLIDS + STRIPES - this.groups[player];
    }
    // A pocketed cue ball is respotted before the turn passes.
    if (!balls[0].onTable)
      respotBall(balls, 0, -705.0F, true);
    if (this.foul)
    {
      state.fouledPlayer = player;
      state.foulCount += 1;
      state.state = 3;
      switchPlayer(state);
    }
    else if (this.ownPotted == 0)
    {
      // A clean shot that pots none of the shooter's balls passes the turn; an own pot keeps it.
      switchPlayer(state);
    }
  }

  /** Behind the head string on the break, anywhere later. */
  @Override
  public final void clampToTable(SolverState state, Ball ball)
  {
    super.clampToTable(state, ball);
    // Only the break confines the cue ball: after the base clamp, x is capped at -612.5.
    if (this.breakShot && (ball.x > -612.5F))
      ball.x = -612.5F;
  }

  @Override
  protected final boolean isCueInHand(SolverState state)
  {
    // Cue in hand applies only until the first shot ends; after that, fouls give it through state
    // 3.
    return this.breakShot;
  }
}
