package com.ralnotia.pool.rules;

import android.util.Log;

import com.ralnotia.pool.core.AiPlanner;
import com.ralnotia.pool.physics.Ball;

/**
 * AI shot chooser. It prefers a pot, then a cushion pot, then a direct hit, then a cushion hit,
 * then any hit, and aims at random if nothing is open.
 */
final class ShotPlanner
implements AiPlanner
{
// 3 = pot, 2 = pot off a cushion, 1 = hit the target, 0 = plain hit, -1 = no plan
private int planType;
private int targetBall;
private float bestScore;
private float angle;
private float power;
private float hitDistance;
private float aimX;
private float aimY;
/**
 * Holds -1 except during planFreeBall. There it holds the best planType found so far (-2 before
 * the first), so planShot skips kinds that cannot beat it.
 */
private int attempts;
private GameOptions physics;
private boolean silent;

ShotPlanner(GameOptions physics)
{
	this.physics = physics;
	this.silent = false;
}

private void perturbShot()
{
	// Used only at difficulty 0. The angle moves by up to ±0.5 and power grows 1.4 times, capped at
	// 4000, so 3000 becomes 4000.
	this.angle += Settings.random.nextFloat() * 1.0F - 0.5F;
	this.power *= 1.4F;
	if (this.power > 4000.0F)
		this.power = 4000.0F;
}

@Override
public final float getAngle()
{
	return this.angle;
}

@Override
public final void planShot(SolverState state, Ball[] balls)
{
	Log.d("Basket", "Thinking for shoot");
	this.power = 4000.0F;
	int i = 0;
	int j = 1;
	int k = 0;
	float f = 0.0F;
	for (int m = 1; m < balls.length; m++) {
		if ((!balls[m].onTable) || (!this.physics.isPathClear(state, balls, m))) {
			continue;
		}
		// pocketPositions holds two entries per pocket. The evaluate calls leave their result in
		// shotPower, shotAngle and shotScore, so these are read right after each call.
		for (int n = 0; n < GameOptions.pocketPositions.length / 2; n++) {
			float f1 = this.physics.evaluatePot(balls, m, n);
			// j != 0 means nothing is chosen yet. After that, only a higher shotScore replaces the
			// choice.
			if ((f1 >= 0.0F) && ((j != 0) || (this.bestScore < this.physics.shotScore))) {
				this.power = this.physics.shotPower;
				this.angle = this.physics.shotAngle;
				this.bestScore = this.physics.shotScore;
				i = m;
				f = f1;
				j = 0;
				k = n;
			}
		}
	}
	if (j == 0)
	{
		this.planType = 3;
		this.targetBall = i;
		if (!this.silent)
			Log.d("Pool", "Try potting ball " + i + "into hole" + k);
		if (this.physics.difficulty == 0)
			perturbShot();
	} else if (this.attempts >= 3) {
		// During a free-ball search a pot has already been found, so lesser plans are not worked
		// out.
		this.planType = -1;
	} else {
		if (this.physics.difficulty >= 2) {
			for (int m = 1; m < balls.length; m++) {
				if ((!balls[m].onTable) || (!this.physics.isPathClear(state, balls, m))) {
					continue;
				}
				for (int n = 0; n < GameOptions.pocketPositions.length / 2; n++) {
					float f1 = this.physics.evaluateBankPot(balls, m, n);
					if ((f1 >= 0.0F) && ((j != 0) || (this.bestScore < this.physics.shotScore))) {
						this.power = this.physics.shotPower;
						this.angle = this.physics.shotAngle;
						this.bestScore = this.physics.shotScore;
						i = m;
						f = f1;
						j = 0;
						k = n;
					}
				}
			}
			if (j == 0)
			{
				this.planType = 2;
				this.targetBall = i;
				if (this.physics.difficulty == 0)
					perturbShot();
				if (!this.silent) {
					Log.d("Pool", "Try potting ball " + i + "into hole" + k + " by hit block once.");
				}
				return;
			}
		}
		// A cushion pot or better has already been found in the free-ball search.
		if (this.attempts >= 2) {
			this.planType = -1;
		} else {
			for (int m = 1; m < balls.length; m++) {
				if ((!balls[m].onTable) || (!this.physics.isPathClear(state, balls, m))) {
					continue;
				}
				float f1 = this.physics.evaluateDirectHit(balls, m, true);
				// Hits prefer the smallest positive result, which is kept as hitDistance.
				if ((f1 > 0.0F) && ((j != 0) || (f1 < f))) {
					this.angle = this.physics.shotAngle;
					f = f1;
					j = 0;
					i = m;
				}
			}
			if (j == 0)
			{
				this.planType = 1;
				this.hitDistance = f;
				this.targetBall = i;
				if (this.physics.difficulty == 0) {
					perturbShot();
				}
				if (!this.silent) {
					Log.d("Pool", "Try hitting ball " + i + " directly");
				}
			} else {
				if (this.physics.difficulty >= 2) {
					for (int m = 1; m < balls.length; m++) {
						if ((!balls[m].onTable) || (!this.physics.isPathClear(state, balls, m))) {
							continue;
						}
						float f1 = this.physics.evaluateBankHit(balls, m);
						if ((f1 > 0.0F) && ((j != 0) || (f1 < f))) {
							this.angle = this.physics.shotAngle;
							f = f1;
							j = 0;
							i = m;
						}
					}
					if (j == 0) {
						this.planType = 1;
						this.hitDistance = f;
						this.targetBall = i;
						if (this.physics.difficulty == 0) {
							perturbShot();
						}
						if (!this.silent) {
							Log.d("Pool", "Try hitting ball " + i + " by hit block once.");
						}
						return;
					}
				}
				// A hit found earlier in the free-ball search already beats a plain hit.
				if (this.attempts > 0) {
					this.planType = -1;
				} else {
					this.planType = 0;
					for (int m = 1; m < balls.length; m++) {
						if ((!balls[m].onTable) || (!this.physics.isPathClear(state, balls, m))) {
							continue;
						}
						float f1 = this.physics.evaluateDirectHit(balls, m, false);
						if ((f1 > 0.0F) && ((j != 0) || (f1 < f))) {
							this.angle = this.physics.shotAngle;
							f = f1;
							j = 0;
							i = m;
						}
					}
					if (j == 0) {
						Log.d("Pool", "Try hitting ball " + i);
					}else
					{
						this.planType = -1;
						// With no reachable target, the angle is random from 0 to 360 and planType
						// is -1.
						this.angle = (Settings.random.nextFloat() * 360.0F);
						Log.d("Pool", "No available target, Random click");
					}
				}
			}
		}
	}
}

@Override
public final float getPower()
{
	return this.power;
}

/**
 * With cue in hand, the placed pot with the smallest result is used at once. Otherwise random cue
 * spots are tried, and the best plan among them is kept in aimX, aimY, angle and power.
 */
@Override
public final void planFreeBall(SolverState state, Ball[] balls)
{
	Log.d("Basket", "Thinking for freeball");
	this.power = 4000.0F;
	float f1 = 0.0F;
	int j;
	int k;
	if (this.physics.isCueInHand(state)) {
		j = 1;
		k = 0;
		f1 = 0.0F;
		for (int m = 1; m < balls.length; m++) {
			if ((!balls[m].onTable) || (!this.physics.isPathClear(state, balls, m))) {
				continue;
			}
			for (int n = 0; n < GameOptions.pocketPositions.length / 2; n++) {
				float f3 = this.physics.evaluatePlacedPot(balls, m, n);
				if ((f3 >= 0.0F) && ((j != 0) || (f3 < f1))) {
					this.power = this.physics.shotPower;
					this.angle = this.physics.shotAngle;
					this.aimX = this.physics.placeX;
					this.aimY = this.physics.placeY;
					f1 = f3;
					j = 0;
					k = m;
				}
			}
		}
		if (j == 0)
		{
			Log.d("Pool", "Try potting ball " + k);
			return;
		}
	} else {
		j = 1;
		k = 0;
	}
	int m = 0;
	// Even a first spot with plan -1 is kept, so a placement and a shot are always set.
	this.attempts = -2;
	float f2 = balls[0].x;
	float f3 = balls[0].y;
	// Spots span x from -1170 to 1162, or from -1170 to -625 with cue in hand. y spans -550 to
	// 570.
	float f4 = 2332.0F;
	if (this.physics.isCueInHand(state))
		f4 = 545.0F;
	// Keeps planShot's pot logs quiet during the search.
	this.silent = true;
	float f5 = 0.0F;
	float f6 = 0.0F;
	float f7 = 0.0F;
	// Try random cue ball spots until 30 valid spots in a row bring no better plan.
	while (m < 30) {
		float f8 = Settings.random.nextFloat() * f4 - 1170.0F;
		float f9 = Settings.random.nextFloat() * 1120.0F - 550.0F;
		if (this.physics.isValidPlacement(balls, 0, f8, f9)) {
			// planShot reads the cue ball's position, so the ball is moved to the trial spot and
			// restored afterwards.
			balls[0].x = f8;
			balls[0].y = f9;
			planShot(state, balls);
			int i1 = 0;
			// A higher planType is accepted. On a tie, a cushion pot needs a higher bestScore and
			// a hit needs a shorter hitDistance. A spot giving planType -1 is kept only as the first.
			if ((j != 0) && (this.planType <= this.attempts)) {
				if (this.planType == this.attempts) {
					if ((this.planType == 2) && (this.bestScore > f5)) {
						i1 = 1;
					} else if ((this.planType == 1) && (this.hitDistance < f1)) {
						i1 = 1;
					}
				}
			} else {
				i1 = 1;
			}
			if (i1 != 0) {
				this.attempts = this.planType;
				f5 = this.bestScore;
				f1 = this.hitDistance;
				f7 = this.power;
				f6 = this.angle;
				k = this.targetBall;
				this.aimX = f8;
				this.aimY = f9;
				Log.d("Pool", "angle=" + this.angle);
				m = 0;
				j = 1;
				continue;
			}
			m++;
		}
	}
	// Power is the best plan's power times 1.25, so 2000 becomes 2500.
	this.power = (f7 * 1.25F);
	this.angle = f6;
	this.silent = false;
	balls[0].x = f2;
	balls[0].y = f3;
	Log.d("Pool", "Freeball got level " + this.attempts);
	if (this.attempts == 1) {
		Log.d("Pool", "Try hitting ball " + k);
	} else if (this.attempts >= 2) {
		Log.d("Pool", "Try potting ball " + k);
	}
	// Resets to -1 so that later planShot calls try every kind.
	this.attempts = -1;
}

@Override
public final float getAimX()
{
	return this.aimX;
}

@Override
public final float getAimY()
{
	return this.aimY;
}
}
