/*
 * Solver state holding a physics reference, a foul limit of 4, a pocket goal of 3, 60 pocket
 * counters, shot and pocket tallies, and a level.
 */
package com.ralnotia.pool.rules;

public final class RackState extends SolverState
{
  private Physics physics;
  public int maxFouls = 4;

  public int pocketGoal = 3;

  public int[] pocketCounts = new int[60];

  public int shotsTaken;

  public int ballsPocketed;

  public int level = 0;

  public RackState(Physics physics)
  {
    this.physics = physics;
  }
}
