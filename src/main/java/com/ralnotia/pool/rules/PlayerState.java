/*
 * Per-turn record that GameRules updates and resets: foul flag, first ball hit, pockets, cushion
 * contacts, ninth ball, phase, per-player foul streaks.
 */
package com.ralnotia.pool.rules;

public final class PlayerState extends SolverState
{
  private GameRules rules;
  public boolean foul;
  public int firstHitBall;
  public int pocketedCount;
  public int cushionCount;
  public boolean nineDown;
  public int phase;
  public int[] foulStreak;

  public PlayerState(GameRules rules)
  {
    this.rules = rules;
  }
}
