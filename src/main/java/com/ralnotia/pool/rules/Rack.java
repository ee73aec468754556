/*
 * getBallCount includes the cue ball, so 16 means fifteen object balls plus it.
 */
package com.ralnotia.pool.rules;

import com.ralnotia.pool.game.ClassicMode;

/**
 * Classic play with the fifteen balls of 8-ball.
 */
public final class Rack extends ClassicMode
{
  @Override
  public final int getBallCount()
  {
    return 16;
  }
}
