/*
 * Runs the whole table: shoot gives the cue ball its speed and sets state 2; update splits elapsed
 * time into 5 ms steps, and each step moves the balls, resolves touching pairs, captures balls
 * near pockets, bounces off cushions and applies friction. When every ball is still, the mode
 * judges the turn and sets the next state: 1 aiming, 3 cue ball in hand, 4 frame over. updateAi
 * takes the computer's turn through the same shoot and confirmPlacement. render queues one
 * DrawState per visible ball, and draw lights and draws each one as a sphere.
 */
package com.ralnotia.pool.physics;

import com.privalor.basket.DrawQueue;
import com.privalor.basket.DrawState;
import com.privalor.basket.SpriteRenderer;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.FixedPipeline;
import com.privalor.basket.particle.Particle;
import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.scene.DrawChain;
import com.privalor.basket.sound.SoundManager;
import com.privalor.basket.util.MatrixStack;
import com.ralnotia.pool.Assets;
import com.ralnotia.pool.ResIds;
import com.ralnotia.pool.core.AiPlanner;
import com.ralnotia.pool.game.GameListener;
import com.ralnotia.pool.game.GameMode;
import com.ralnotia.pool.game.VertexBuffers;
import com.ralnotia.pool.rules.GameOptions;
import com.ralnotia.pool.rules.SolverState;

import javax.microedition.khronos.opengles.GL10;

/**
 * The cloth and everything on it: the balls, the six pockets, the game state, the simulation of a
 * shot, the aim, placing the cue ball, and the computer's turn. Positions are in table units, ball
 * centres between x -1225..1217 and y -605..625; on screen a point is origin + position * scale.
 */
public final class Table extends SpriteRenderer
{
	/** How fast a rolling ball slows down, in table units a second squared. */
	public static final float FRICTION = 1000.0F;
	/** A ball whose centre comes this close to a pocket's falls in. */
	private static final float POCKET_RADIUS = 75.0F;
	/** The part of its speed a ball keeps off a cushion. */
	private static final float CUSHION_BOUNCE = 0.8F;
	/**
	 * At most 4000 units a second, a 5 ms step moves a ball 20 units, well under the 94.3
	 * diameter, so one step cannot pass a ball through another.
	 */
	private static final long STEP_MS = 5L;
	private static final long SINK_MS = 200L;
	/**
	 * The cushion lines for ball centres, not the cloth edge.
	 */
	private static final float MIN_X = -1225.0F;
	private static final float MAX_X = 1217.0F;
	private static final float MIN_Y = -605.0F;
	private static final float MAX_Y = 625.0F;

	public float originX;
	public float originY;
	public float width;
	public float height;
	public float scaleX;
	public float scaleY;
	/** The table's left edge on screen. */
	public float margin;
	/**
	 * Empty until reset; ballStates runs parallel to it, one reused state per ball.
	 */
	public Ball[] balls = new Ball[0];
	public final Pocket[] pockets = new Pocket[6];
	public SolverState state = new SolverState();
	/** The computer's aim and power while it takes its shot. */
	public boolean aiAimSet;
	public float aiAngle;
	public float aiPower;
	public final StaticImageParticle shadowPool;
	public final StaticImageParticle ghostPool;
	private final GameListener listener;
	private GameMode mode;
	private AiPlanner planner;
	/** True when planFreeBall has chosen the shot that follows the placement. */
	private boolean shotPlanned;
	/**
	 * Leftover time shorter than a step, carried to the next update.
	 */
	private long pendingMs;
	/** The shot's first ball-ball contact has happened. */
	private boolean contact;
	/** Spin waiting for the cue ball's first contact. */
	private boolean spinPending;
	private float spinX;
	private float spinY;
	private float shotDirX;
	private float shotDirY;
	/** Balls pocketed in this shot. */
	private int combo;
	/**
	 * -1 means the last aim line ended on a cushion.
	 */
	private int targetBall = -1;
	private DrawState[] ballStates = new DrawState[0];

	public Table(GameListener listener)
	{
		this.listener = listener;
		for (int i = 0; i < 6; i++)
			this.pockets[i] = new Pocket(GameOptions.pocketPositions[2 * i], GameOptions.pocketPositions[2 * i + 1]);
		// Twenty shadows cover every ball; when the pool is empty a ball simply goes without one
		// until a shadow is freed.
		this.shadowPool = new StaticImageParticle(20, Assets.getTexture(ResIds.lookup("drawable", "ball_shadow")));
		this.shadowPool.active = true;
		this.ghostPool = new StaticImageParticle(2, Assets.getTexture(ResIds.lookup("drawable", "ball_ghost")));
		this.ghostPool.active = true;
	}

	public final SolverState getState()
	{
		return this.state;
	}

	public final void setMode(GameMode mode)
	{
		this.mode = mode;
		mode.setTable(this.listener);
		// The planner may be null, and updateAi does nothing then.
		this.planner = mode.getPlanner();
	}

	/** Racks the mode's balls and starts its game. */
	public final void reset()
	{
		// setMode must have run first, since every step here goes through the mode.
		int count = this.mode.getBallCount();
		this.balls = new Ball[count];
		this.ballStates = new DrawState[count];
		for (int i = 0; i < count; i++)
		{
			this.balls[i] = new Ball(i);
			this.ballStates[i] = new DrawState();
			this.ballStates[i].transform = new Matrix();
		}
		// The cue ball gets a default spot first; rackBalls may move it, as the tutorial does.
		this.balls[0].place(-705.0F, 10.0F);
		this.mode.rackBalls(this.balls);
		this.state = this.mode.createState();
		this.mode.resetState(this.state);
		this.shadowPool.clear();
		this.ghostPool.clear();
		this.aiAimSet = false;
		this.shotPlanned = false;
		this.pendingMs = 0L;
		this.targetBall = -1;
		// layout needs width and height to be set, or the scale comes out 0.
		layout();
		this.mode.syncPockets(this.balls, this.pockets);
	}

	/** Racks the object balls again; the score and the time go on. */
	public final void nextRack()
	{
		for (int i = 1; i < this.balls.length; i++)
			releaseShadow(this.balls[i]);
		this.mode.rackBalls(this.balls);
		// The cue ball stays where it lay unless the new rack overlaps it.
		if (!this.mode.isValidPlacement(this.balls, 0, this.balls[0].x, this.balls[0].y))
			this.balls[0].place(-705.0F, 10.0F);
		this.aiAimSet = false;
		this.mode.syncPockets(this.balls, this.pockets);
	}

	/** Fits the cloth into width x height about the origin. */
	public final void layout()
	{
		// The 2442 by 1230 range of centres plus a ball on each side, shrunk to 90%. Width 1000
		// and height 600 give 900/2536.3 = 0.355 and 540/1324.3 = 0.408, so the scale is 0.355;
		// one scale for both axes keeps the balls round.
		float scale = Math.min(0.9F * this.width / (MAX_X - MIN_X + 2.0F * Ball.RADIUS), 0.9F * this.height / (MAX_Y - MIN_Y + 2.0F * Ball.RADIUS));
		this.scaleX = scale;
		this.scaleY = scale;
		this.margin = this.originX - this.width / 2.0F;
	}

	/** Strikes the cue ball while aiming: power 0..4000, spin in the unit disc, angle in degrees. */
	public final void shoot(float power, float spinX, float spinY, float angle)
	{
		if ((this.state.state != 1) || !this.mode.isReady(this.state))
			return;
		this.mode.clearTurn(this.state);
		// Angle 0 shoots toward +x and 90 toward +y in table units.
		double radians = Math.toRadians(angle);
		this.shotDirX = (float)Math.cos(radians);
		this.shotDirY = (float)Math.sin(radians);
		this.balls[0].vx = this.shotDirX * power;
		this.balls[0].vy = this.shotDirY * power;
		this.spinX = spinX;
		this.spinY = spinY;
		// Spin is held back until the cue ball first touches a ball or cushion.
		this.spinPending = true;
		this.contact = false;
		this.combo = 0;
		// A remainder from the last shot must not become a step of this one.
		this.pendingMs = 0L;
		this.state.shotCount += 1;
		this.state.state = 2;
		SoundManager.play(0);
	}

	/** Puts the cue ball down where it is, if the spot is allowed. */
	public final void confirmPlacement()
	{
		Ball cue = this.balls[0];
		if ((this.state.state != 3) || !this.mode.isValidPlacement(this.balls, 0, cue.x, cue.y))
			return;
		if (cue.marker != null)
		{
			// Zero life ends the drag marker, and the ball's own shadow is released so the next
			// update gives it a normal one.
			cue.marker.life = 0.0F;
			cue.marker = null;
		}
		releaseShadow(cue);
		this.state.state = 1;
	}

	/**
	 * How far the cue ball rolls along angle (degrees) before it touches a ball or a cushion;
	 * findTargetBall then names the ball, or -1 for a cushion.
	 */
	public final float aimDistance(float angle)
	{
		Ball cue = this.balls[0];
		double radians = Math.toRadians(angle);
		float dx = (float)Math.cos(radians);
		float dy = (float)Math.sin(radians);
		float best = Float.MAX_VALUE;
		// The travel to each boundary line; cue at x = -705 aiming along +x reaches the right line
		// after 1922.
		if (dx > 0.0F)
			best = (MAX_X - cue.x) / dx;
		else if (dx < 0.0F)
			best = (MIN_X - cue.x) / dx;
		if (dy > 0.0F)
			best = Math.min(best, (MAX_Y - cue.y) / dy);
		else if (dy < 0.0F)
			best = Math.min(best, (MIN_Y - cue.y) / dy);
		// A cue ball already past a line gives a negative distance, taken as 0.
		best = Math.max(0.0F, best);
		this.targetBall = -1;
		for (int i = 1; i < this.balls.length; i++)
		{
			Ball b = this.balls[i];
			if (!b.onTable)
				continue;
			// The first t where the centres are two radii apart: |c + t d - b| = 2R.
			float ox = b.x - cue.x;
			float oy = b.y - cue.y;
			float along = ox * dx + oy * dy;
			// along is the ball's distance ahead along the aim, across2 the square of its distance
			// off it; at 2R or more off the line the ball is missed.
			float across2 = ox * ox + oy * oy - along * along;
			float reach2 = 4.0F * Ball.RADIUS * Ball.RADIUS;
			if ((along <= 0.0F) || (across2 >= reach2))
				continue;
			// A ball 500 straight ahead gives 500 - 94.3 = 405.7; a negative t, for a ball already
			// overlapping, is taken as 0.
			float t = along - (float)Math.sqrt(reach2 - across2);
			if (t < best)
			{
				best = Math.max(0.0F, t);
				this.targetBall = i;
			}
		}
		return best;
	}

	public final int findTargetBall()
	{
		return this.targetBall;
	}

	/** The computer's turn: places the cue ball when in hand, then turns its aim and raises its power until it shoots. */
	public final void updateAi(long ms)
	{
		if (this.planner == null)
			return;
		if (this.state.state == 3)
		{
			Ball cue = this.balls[0];
			float x = cue.x;
			float y = cue.y;
			// The planner proposes a spot; if it is not allowed after clamping, the cue ball goes
			// back to where it was.
			this.planner.planFreeBall(this.state, this.balls);
			cue.x = this.planner.getPlaceX();
			cue.y = this.planner.getPlaceY();
			this.mode.clampToTable(this.state, cue);
			if (!this.mode.isValidPlacement(this.balls, 0, cue.x, cue.y))
			{
				cue.x = x;
				cue.y = y;
			}
			this.mode.clampToTable(this.state, cue);
			// If even the old spot is refused, the state stays 3 and this runs again on the next
			// call.
			confirmPlacement();
			// planFreeBall chose the shot along with the spot, so the aiming branch must not plan
			// again.
			this.shotPlanned = true;
			return;
		}
		if (this.state.state != 1)
			return;
		if (!this.aiAimSet)
		{
			if (!this.shotPlanned)
				this.planner.planShot(this.state, this.balls);
			this.shotPlanned = false;
			this.aiAimSet = true;
			this.aiPower = 0.0F;
		}
		// Turns 90 degrees a second the short way round, then draws back 4000 a second.
		float turn = (this.planner.getAngle() - this.aiAngle) % 360.0F;
		if (turn > 180.0F)
			turn -= 360.0F;
		else if (turn < -180.0F)
			turn += 360.0F;
		float step = 0.09F * ms;
		if (Math.abs(turn) > step)
		{
			this.aiAngle += Math.signum(turn) * step;
			return;
		}
		this.aiAngle += turn;
		// aiAngle is kept from the last turn, so aiming always starts from the previous direction.
		this.aiPower = Math.min(this.planner.getPower(), this.aiPower + 4.0F * ms);
		if (this.aiPower >= this.planner.getPower())
			shoot(this.aiPower, 0.0F, 0.0F, this.aiAngle);
	}

	/** Runs the shot in fixed steps; when every ball is at rest the mode judges the turn. */
	@Override
	public final void update(long ms)
	{
		if (this.mode == null)
			return;
		if (this.state.state != 4)
			this.mode.updateTime(this.state, ms);
		if (this.state.state == 2)
		{
			this.pendingMs += ms;
			// 17 ms gives three steps and carries 2 ms. Checking the state each time stops
			// stepping once onTurnUpdate has changed it.
			while ((this.pendingMs >= STEP_MS) && (this.state.state == 2))
			{
				this.pendingMs -= STEP_MS;
				step(STEP_MS);
				if (isAtRest())
				{
					// The rest of the frame's time is dropped rather than saved for the next shot.
					this.pendingMs = 0L;
					this.mode.onTurnUpdate(this.state, this.balls, this.pockets);
					this.mode.syncPockets(this.balls, this.pockets);
					// Lets updateAi aim afresh on the computer's next turn.
					this.aiAimSet = false;
				}
			}
		}
		updateShadows();
		this.shadowPool.update(ms);
		this.ghostPool.update(ms);
	}

	private boolean isAtRest()
	{
		for (int i = 0; i < this.balls.length; i++)
		{
			Ball b = this.balls[i];
			// A falling ball counts as moving, so the turn is judged only after the 200 ms fall;
			// exact zero works because friction sets velocities to 0.
			if (b.isSinking() || (b.onTable && ((b.vx != 0.0F) || (b.vy != 0.0F))))
				return false;
		}
		return true;
	}

	private void step(long ms)
	{
		float dt = ms / 1000.0F;
		Ball[] balls = this.balls;
		for (int i = 0; i < balls.length; i++)
		{
			Ball b = balls[i];
			if (b.isSinking())
			{
				// Slides into the pocket's centre, then is gone.
				b.sinkTime -= ms;
				// Each step closes 30% of the gap to the pocket's centre, over the 40 steps of a
				// 200 ms fall.
				b.x += (b.pocket.x - b.x) * 0.3F;
				b.y += (b.pocket.y - b.y) * 0.3F;
				if (b.sinkTime <= 0L)
				{
					b.sinkTime = 0L;
					b.visible = false;
					releaseShadow(b);
				}
			}
			else if (b.onTable)
			{
				b.x += b.vx * dt;
				b.y += b.vy * dt;
			}
		}
		// Every pair is tested once; ball 0 is always i, which collide uses to spot the cue ball.
		for (int i = 0; i < balls.length; i++)
			for (int j = i + 1; j < balls.length; j++)
				if (balls[i].onTable && balls[j].onTable)
					collide(i, j);
		for (int i = 0; i < balls.length; i++)
		{
			Ball b = balls[i];
			if (!b.onTable)
				continue;
			// Pockets are tested before cushions, so a ball past a cushion line near a pocket
			// falls in instead of bouncing.
			Pocket pocket = pocketAt(b);
			if (pocket != null)
			{
				pocketBall(i, pocket);
				continue;
			}
			boolean cushion = false;
			if (b.x < MIN_X)
			{
				// The position is mirrored in the line: x = -1240 becomes -1210.
				b.x = 2.0F * MIN_X - b.x;
				b.vx = -b.vx * CUSHION_BOUNCE;
				cushion = true;
			}
			else if (b.x > MAX_X)
			{
				b.x = 2.0F * MAX_X - b.x;
				b.vx = -b.vx * CUSHION_BOUNCE;
				cushion = true;
			}
			if (b.y < MIN_Y)
			{
				b.y = 2.0F * MIN_Y - b.y;
				b.vy = -b.vy * CUSHION_BOUNCE;
				cushion = true;
			}
			else if (b.y > MAX_Y)
			{
				b.y = 2.0F * MAX_Y - b.y;
				b.vy = -b.vy * CUSHION_BOUNCE;
				cushion = true;
			}
			if (cushion)
			{
				// Cushions touched before the first ball contact are not reported.
				if (this.contact)
					this.mode.onCushionHit(this.state);
				// If the cue ball reaches a cushion first, its spin is used there.
				if (i == 0)
					applySpin((float)Math.hypot(b.vx, b.vy));
			}
			float speed = (float)Math.hypot(b.vx, b.vy);
			// A steady 5 units off the speed each step, direction kept; a ball at 2000 stops after
			// 2 s and 2000 units.
			float slower = speed - FRICTION * dt;
			if (slower <= 0.0F)
			{
				b.vx = 0.0F;
				b.vy = 0.0F;
			}
			else
			{
				b.vx *= slower / speed;
				b.vy *= slower / speed;
			}
		}
	}

	/** Equal masses: touching balls closing on each other swap the speed along the line of centres. */
	private void collide(int i, int j)
	{
		Ball a = this.balls[i];
		Ball b = this.balls[j];
		float nx = b.x - a.x;
		float ny = b.y - a.y;
		float d2 = nx * nx + ny * ny;
		float reach = 2.0F * Ball.RADIUS;
		// Coincident centres have no line between them, so they are left alone.
		if ((d2 >= reach * reach) || (d2 == 0.0F))
			return;
		float d = (float)Math.sqrt(d2);
		nx /= d;
		ny /= d;
		// Each ball moves back half the overlap, so they end exactly touching.
		float push = (reach - d) * 0.5F;
		a.x -= nx * push;
		a.y -= ny * push;
		b.x += nx * push;
		b.y += ny * push;
		float closing = (a.vx - b.vx) * nx + (a.vy - b.vy) * ny;
		// Balls already separating keep their speeds, so a pair pushed apart is not struck twice.
		if (closing <= 0.0F)
			return;
		// Taken before the exchange, so spin scales with the cue ball's speed at impact.
		float cueSpeed = (i == 0) ? (float)Math.hypot(a.vx, a.vy) : 0.0F;
		a.vx -= closing * nx;
		a.vy -= closing * ny;
		// Head-on at 1000 along n, the first ball stops and the second leaves at 1000.
		b.vx += closing * nx;
		b.vy += closing * ny;
		this.contact = true;
		// Every closing contact is reported, not only the first.
		this.mode.evaluateHit(this.state, i, j, this.balls);
		if (i == 0)
			applySpin(cueSpeed);
	}

	/** Follow or draw along the shot and side across it, once, at the cue ball's first contact. */
	private void applySpin(float speed)
	{
		if (!this.spinPending)
			return;
		this.spinPending = false;
		Ball cue = this.balls[0];
		// spinY of 1 takes half the speed off along the shot and -1 adds it; spinX of 1 adds 0.3
		// of it at 90 degrees counter-clockwise to the shot. A shot along +x at 1000 with spinY -1
		// gains 500 along +x.
		cue.vx += (-this.spinY * 0.5F * this.shotDirX - this.spinX * 0.3F * this.shotDirY) * speed;
		cue.vy += (-this.spinY * 0.5F * this.shotDirY + this.spinX * 0.3F * this.shotDirX) * speed;
	}

	private Pocket pocketAt(Ball b)
	{
		for (int p = 0; p < this.pockets.length; p++)
		{
			float dx = b.x - this.pockets[p].x;
			float dy = b.y - this.pockets[p].y;
			// The first pocket within 75 units of the centre wins.
			if (dx * dx + dy * dy < POCKET_RADIUS * POCKET_RADIUS)
				return this.pockets[p];
		}
		return null;
	}

	private void pocketBall(int i, Pocket pocket)
	{
		Ball b = this.balls[i];
		// Off the table but still visible, so it is drawn falling until sinkTime runs out.
		b.onTable = false;
		b.vx = 0.0F;
		b.vy = 0.0F;
		b.pocket = pocket;
		b.sinkTime = SINK_MS;
		SoundManager.play((i == 0) ? 1 : ((i == 9) ? 3 : 2));
		// combo counts only balls the mode accepts, and it names each score popup in turn.
		if (this.mode.onBallPocketed(this.state, i, this.balls, pocket))
		{
			this.combo += 1;
			this.listener.spawnScorePopup(this.combo, b.x, b.y);
			// Only modes of kind 2, such as GameOptions, keep rows of pocketed balls.
			if (this.mode.getKind() == 2)
				this.listener.addPocketBall(this.state.currentPlayer, b);
		}
	}

	/** Each ball on the table casts a shadow; a dragged cue ball keeps the one it is given. */
	private void updateShadows()
	{
		for (int i = 0; i < this.balls.length; i++)
		{
			Ball b = this.balls[i];
			if (!b.visible || (!b.onTable && !b.isSinking()))
			{
				releaseShadow(b);
				continue;
			}
			if (b.shadow == null)
			{
				b.shadow = this.shadowPool.obtain();
				// Pool empty: the ball has no shadow this update and tries again on the next.
				if (b.shadow == null)
					continue;
				b.shadow.life = 0.0F;
				b.shadow.width = b.shadow.height = b.radius * 1.1F;
			}
			settle(b.shadow);
			if (b.marker != null)
				settle(b.marker);
			else
			{
				// Offset by 0.1R and 0.12R, about 4.7 and 5.7 units, so the light seems to come
				// from one side; a dragged ball's shadow stays where it was set.
				b.shadow.x = b.x + b.radius * 0.1F;
				b.shadow.y = b.y + b.radius * 0.12F;
			}
		}
	}

	/** A particle fresh from a pool stays until it is released, still and at full size. */
	private static void settle(Particle p)
	{
		// Positive life means the particle is already set up.
		if (p.life > 0.0F)
			return;
		// The largest life keeps it from running out.
		p.life = Float.MAX_VALUE;
		p.scale = 2.0F;
		p.velocityX = 0.0F;
		p.velocityY = 0.0F;
		p.rotation = 0.0F;
		p.red = 1.0F;
		p.green = 1.0F;
		p.blue = 1.0F;
	}

	private static void releaseShadow(Ball b)
	{
		if (b.shadow != null)
		{
			b.shadow.life = 0.0F;
			b.shadow = null;
		}
	}

	@Override
	public final void render(DrawChain chain, DrawQueue queue)
	{
		if (!isVisible())
			return;
		MatrixStack stack = chain.getMatrixStack();
		stack.push();
		stack.top().translate(this.originX, this.originY);
		stack.top().scale(this.scaleX, this.scaleY);
		// Pools draw first, so shadows sit under the balls.
		this.shadowPool.render(chain, queue);
		this.ghostPool.render(chain, queue);
		for (int i = 0; i < this.balls.length; i++)
		{
			Ball b = this.balls[i];
			if (!b.visible || (!b.onTable && !b.isSinking()))
				continue;
			// A falling ball shrinks from R to R/2: with 100 ms left it is 0.75R.
			float r = b.isSinking() ? b.radius * (0.5F + 0.5F * b.sinkTime / SINK_MS) : b.radius;
			DrawState s = this.ballStates[i];
			stack.push();
			stack.top().translate(b.x, b.y);
			stack.top().scale(r, r);
			stack.top().copyTo(s.transform);
			stack.pop();
			// fill also sets the flat square for GL ES 2; draw below uses only the transform and
			// the texture.
			PocketedBall.fill(s, b.getTexture());
			queue.add(this, s);
		}
		stack.pop();
	}

	/** One ball as a lit sphere, with the lighting that the layer does not set up. */
	@Override
	public final void draw(FixedPipeline gl, Object o)
	{
		// Everything turned on here is turned off after the ball, so other nodes draw without
		// lighting or culling.
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_FRONT);
		gl.glFrontFace(GL10.GL_CW);
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_LIGHT0);
		gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_AMBIENT, 0.5F, 0.5F, 0.5F, 1.0F);
		gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, 1.0F, 1.0F, 1.0F, 1.0F);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, VertexBuffers.sphereTexCoords);
		// The unit sphere's positions are also its normals, so one buffer serves both pointers.
		gl.glNormalPointer(GL10.GL_FLOAT, 0, VertexBuffers.sphereVertices);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, VertexBuffers.sphereVertices);
		PocketedBall.drawSphere(gl, (DrawState)o);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_CULL_FACE);
	}
}
