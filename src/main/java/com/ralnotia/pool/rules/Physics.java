/*
 * Runs a challenge round. loadLevel parses a layout into ball spots and pocket marks, and
 * resetState starts the round with SHOTS shots. The table then reports each contact to
 * evaluateHit, each pot to onBallPocketed and each finished shot to onTurnUpdate, which charges
 * the shot and decides a loss. cueHit is shared between evaluateHit and onTurnUpdate and is
 * cleared after every shot. Marks live on the mode's own Pocket copies; onBallPocketed finds a
 * pot's mark by matching the pocket's x and y to a copy.
 */
package com.ralnotia.pool.rules;

import com.ralnotia.pool.game.GameMode;
import com.ralnotia.pool.physics.Ball;
import com.ralnotia.pool.physics.Pocket;

/**
 * A challenge round: clear the balls of a layout with a limited number of shots. A shot that
 * pockets nothing costs one, a foul two; a round is lost when no shot is left or after maxFouls
 * fouls. A pocket may be marked: 1 gives a shot back, 4 costs one, 5 doubles the ball's points.
 */
public final class Physics extends GameMode
{
  /** The shots a round starts with; the screen's counter starts at the same 6. */
  private static final int SHOTS = 6;
  private int level;
  private int round;
  /** The pockets as this mode marks them; the table's own pockets stay unmarked for other modes. */
  private final Pocket[] marked = new Pocket[6];
  /** The cue ball's x, y, then each object ball's, in table units. */
  private float[] spots = { -705.0F, 10.0F };
  /** The cue ball touched a ball in this shot. */
  private boolean cueHit;

  public Physics()
  {
    // One marked copy per pocket, built from consecutive x, y pairs of
    // GameOptions.pocketPositions.
    for (int i = 0; i < 6; i++)
      this.marked[i] = new Pocket(GameOptions.pocketPositions[2 * i], GameOptions.pocketPositions[2 * i + 1]);
  }

  @Override
  public final int getKind()
  {
    return 3;
  }

  /**
   * Takes a layout from LevelLoader: six pocket marks, the cue ball's x y, then x y for each object
   * ball, separated by spaces; at most 16 balls, as there are ball images. False when it cannot be
   * read.
   */
  public final boolean loadLevel(int level, int round, String layout)
  {
    if (layout == null)
      return false;
    String[] parts = layout.trim().split("\\s+");
    // Ten tokens is the minimum: six marks, the cue ball and one object ball. An odd count would
    // leave an x without its y, and 38 tokens is 16 balls, the cue ball included.
    if ((parts.length < 10) || (parts.length % 2 != 0) || (parts.length > 6 + 2 * 16))
      return false;
    int[] marks = new int[6];
    float[] spots = new float[parts.length - 6];
    // Everything is parsed into locals first, so a bad number leaves the previous level, round,
    // marks and spots untouched.
    try
    {
      for (int i = 0; i < 6; i++)
        marks[i] = Integer.parseInt(parts[i]);
      for (int i = 0; i < spots.length; i++)
        spots[i] = Float.parseFloat(parts[6 + i]);
    }
    catch (NumberFormatException e)
    {
      return false;
    }
    this.level = level;
    this.round = round;
    for (int i = 0; i < 6; i++)
      this.marked[i].status = marks[i];
    this.spots = spots;
    return true;
  }

  /** The round, 1..30. */
  public final int getRound()
  {
    return this.round;
  }

  @Override
  public final int getBallCount()
  {
    // Two floats per ball, cue ball included, so the default spots give 1.
    return this.spots.length / 2;
  }

  @Override
  public final void rackBalls(Ball[] balls)
  {
    // Expects at most getBallCount balls: ball i takes spots[2i] and spots[2i+1], so ball 0 is the
    // cue ball.
    for (int i = 0; i < balls.length; i++)
      balls[i].place(this.spots[2 * i], this.spots[2 * i + 1]);
  }

  @Override
  public final SolverState createState()
  {
    // A single score slot, because a round keeps one running total.
    RackState state = new RackState(this);
    state.scores = new int[1];
    return state;
  }

  @Override
  public final void resetState(SolverState state)
  {
    super.resetState(state);
    RackState rack = (RackState)state;
    rack.state = 1;
    // Here remainingTime counts shots, not milliseconds.
    rack.remainingTime = SHOTS;
    rack.shotsTaken = 0;
    rack.ballsPocketed = 0;
    rack.pottedCount = 0;
    rack.foulCount = 0;
    rack.level = this.level;
    this.cueHit = false;
  }

  @Override
  public final void evaluateHit(SolverState state, int a, int b, Ball[] balls)
  {
    // Any contact with the cue ball counts, whichever other ball it is; onTurnUpdate reads the
    // flag once the shot ends.
    if ((a == 0) || (b == 0))
      this.cueHit = true;
  }

  @Override
  public final boolean onBallPocketed(SolverState state, int idx, Ball[] balls, Pocket pocket)
  {
    // A pocketed cue ball scores nothing and returns false; onTurnUpdate charges the foul through
    // onTable.
    if (idx == 0)
      return false;
    RackState rack = (RackState)state;
    // The n-th ball of a shot scores n * 1000, as its popup shows.
    rack.pottedCount += 1;
    rack.ballsPocketed += 1;
    int mark = 0;
    // A pocket with no marked copy at its position keeps mark 0 and earns plain points.
    for (int i = 0; i < 6; i++)
      if ((this.marked[i].x == pocket.x) && (this.marked[i].y == pocket.y))
        mark = this.marked[i].status;
    // Example: three balls in one shot, the second into a pocket marked 5, score 1000, 4000 and
    // 3000, which is 8000 in all.
    int points = rack.pottedCount * 1000;
    if (mark == 5)
      points *= 2;
    rack.scores[0] += points;
    if (mark == 1)
    {
      rack.remainingTime += 1;
      // The popup shows the updated shot count.
      this.tableView.queuePopup(rack.remainingTime, 5);
    }
    else if (mark == 4)
    {
      rack.remainingTime -= 1;
      this.tableView.queuePopup(rack.remainingTime, 4);
    }
    return true;
  }

  @Override
  public final void onTurnUpdate(SolverState state, Ball[] balls, Pocket[] pockets)
  {
    RackState rack = (RackState)state;
    rack.state = 1;
    rack.shotsTaken += 1;
    // A foul is a cue ball that left the table or touched nothing. It costs two shots even when
    // balls were potted.
    if (!balls[0].onTable || !this.cueHit)
    {
      rack.foulCount += 1;
      rack.remainingTime -= 2;
      // Only the popup value is clamped at 0; remainingTime may go negative until the loss check
      // below sets it to 0.
      this.tableView.queuePopup(Math.max(0, rack.remainingTime), 1);
      if (!balls[0].onTable)
      {
        // The cue ball goes back to its starting spot, and state 3 gives the next shot with the
        // cue ball in hand.
        balls[0].place(-705.0F, 10.0F);
        rack.state = 3;
      }
    }
    else if (rack.pottedCount == 0)
    {
      rack.remainingTime -= 1;
      this.tableView.queuePopup(Math.max(0, rack.remainingTime), 0);
    }
    // Reset so that the next shot's first pot again scores 1000.
    rack.pottedCount = 0;
    this.cueHit = false;
    boolean left = false;
    for (int i = 1; i < balls.length; i++)
      left |= balls[i].onTable;
    // Clearing the last object ball is never a loss here, even on a foul or with no shots left.
    // Example: from 6 shots, two fouls leave 2, two empty shots leave 0, and the round is lost.
    if (left && ((rack.remainingTime <= 0) || (rack.foulCount >= rack.maxFouls)))
    {
      rack.remainingTime = 0;
      rack.winner = 1;
      rack.state = 4;
      rack.finished = true;
    }
  }

  @Override
  public final void syncPockets(Ball[] balls, Pocket[] pockets)
  {
    // The view draws this mode's marked pockets; the balls and pockets passed in are not used.
    this.tableView.updatePockets(this.marked);
  }
}
