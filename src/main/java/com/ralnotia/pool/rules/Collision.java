/*
 * Sets up the tutorial mode: it racks the cue ball and one object ball, starts straight in aiming,
 * and when the shot comes to rest it ends the game, whatever happened.
 */
package com.ralnotia.pool.rules;

import com.ralnotia.pool.game.GameMode;
import com.ralnotia.pool.physics.Ball;
import com.ralnotia.pool.physics.Pocket;

/**
 * The tutorial: one shot at a ball that lies in line with the top right pocket. It is over once
 * that shot has come to rest.
 */
public final class Collision extends GameMode
{
  @Override
  public final int getKind()
  {
    return 4;
  }

  @Override
  public final int getBallCount()
  {
    return 2;
  }

  @Override
  public final void rackBalls(Ball[] balls)
  {
    // Both sit on the line that runs at -15.5 degrees, where the screen's guide sweep holds, into
    // the pocket at (1242, -630).
    balls[0].place(-685.0F, -95.5F);
    // Index 1 is the only object ball, since getBallCount is 2.
    balls[1].place(567.5F, -443.0F);
  }

  @Override
  public final void resetState(SolverState state)
  {
    super.resetState(state);
    // Aiming at once, so the first call to shoot is taken without placing the cue ball.
    state.state = 1;
  }

  @Override
  public final void onTurnUpdate(SolverState state, Ball[] balls, Pocket[] pockets)
  {
    // Player 0 is named winner whatever was pocketed.
    state.winner = 0;
    state.state = 4;
    state.finished = true;
  }
}
