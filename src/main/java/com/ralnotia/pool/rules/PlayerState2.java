/*
 * getBallCount counts the cue ball too, so ten means nine object balls plus the cue ball.
 */
package com.ralnotia.pool.rules;

import com.ralnotia.pool.game.ClassicMode;

/**
 * Classic play with the nine balls of 9-ball.
 */
public final class PlayerState2 extends ClassicMode
{
  @Override
  public final int getBallCount()
  {
    return 10;
  }
}
