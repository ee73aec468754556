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
private float placeX;
private float placeY;
/**
 * Holds -1 except during planFreeBall. There it holds the best planType found so far (-2 before
 * the first), so planShot skips kinds that cannot beat it.
 */
private int bestPlanType;
private GameOptions mode;
private boolean silent;

ShotPlanner(GameOptions mode)
{
	this.mode = mode;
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
	int chosenBall = 0;
	int unchosen = 1;
	int chosenPocket = 0;
	float chosenResult = 0.0F;
	for (int ball = 1; ball < balls.length; ball++) {
		if ((!balls[ball].onTable) || (!this.mode.isLegalTarget(state, balls, ball))) {
			continue;
		}
		// pocketPositions holds two entries per pocket. The evaluate calls leave their result in
		// shotPower, shotAngle and shotScore, so these are read right after each call.
		for (int pocket = 0; pocket < GameOptions.pocketPositions.length / 2; pocket++) {
			float result = this.mode.evaluatePot(balls, ball, pocket);
			// unchosen != 0 means nothing is chosen yet. After that, only a higher shotScore
			// replaces the choice.
			if ((result >= 0.0F) && ((unchosen != 0) || (this.bestScore < this.mode.shotScore))) {
				this.power = this.mode.shotPower;
				this.angle = this.mode.shotAngle;
				this.bestScore = this.mode.shotScore;
				chosenBall = ball;
				chosenResult = result;
				unchosen = 0;
				chosenPocket = pocket;
			}
		}
	}
	if (unchosen == 0)
	{
		this.planType = 3;
		this.targetBall = chosenBall;
		if (!this.silent)
			Log.d("Pool", "Try potting ball " + chosenBall + "into hole" + chosenPocket);
		if (this.mode.difficulty == 0)
			perturbShot();
	} else if (this.bestPlanType >= 3) {
		// During a free-ball search a pot has already been found, so lesser plans are not worked
		// out.
		this.planType = -1;
	} else {
		if (this.mode.difficulty >= 2) {
			for (int ball = 1; ball < balls.length; ball++) {
				if ((!balls[ball].onTable) || (!this.mode.isLegalTarget(state, balls, ball))) {
					continue;
				}
				for (int pocket = 0; pocket < GameOptions.pocketPositions.length / 2; pocket++) {
					float result = this.mode.evaluateBankPot(balls, ball, pocket);
					if ((result >= 0.0F) && ((unchosen != 0) || (this.bestScore < this.mode.shotScore))) {
						this.power = this.mode.shotPower;
						this.angle = this.mode.shotAngle;
						this.bestScore = this.mode.shotScore;
						chosenBall = ball;
						chosenResult = result;
						unchosen = 0;
						chosenPocket = pocket;
					}
				}
			}
			if (unchosen == 0)
			{
				this.planType = 2;
				this.targetBall = chosenBall;
				if (this.mode.difficulty == 0)
					perturbShot();
				if (!this.silent) {
					Log.d("Pool", "Try potting ball " + chosenBall + "into hole" + chosenPocket + " by hit block once.");
				}
				return;
			}
		}
		// A cushion pot or better has already been found in the free-ball search.
		if (this.bestPlanType >= 2) {
			this.planType = -1;
		} else {
			for (int ball = 1; ball < balls.length; ball++) {
				if ((!balls[ball].onTable) || (!this.mode.isLegalTarget(state, balls, ball))) {
					continue;
				}
				float result = this.mode.evaluateDirectHit(balls, ball, true);
				// Hits prefer the smallest positive result, which is kept as hitDistance.
				if ((result > 0.0F) && ((unchosen != 0) || (result < chosenResult))) {
					this.angle = this.mode.shotAngle;
					chosenResult = result;
					unchosen = 0;
					chosenBall = ball;
				}
			}
			if (unchosen == 0)
			{
				this.planType = 1;
				this.hitDistance = chosenResult;
				this.targetBall = chosenBall;
				if (this.mode.difficulty == 0) {
					perturbShot();
				}
				if (!this.silent) {
					Log.d("Pool", "Try hitting ball " + chosenBall + " directly");
				}
			} else {
				if (this.mode.difficulty >= 2) {
					for (int ball = 1; ball < balls.length; ball++) {
						if ((!balls[ball].onTable) || (!this.mode.isLegalTarget(state, balls, ball))) {
							continue;
						}
						float result = this.mode.evaluateBankHit(balls, ball);
						if ((result > 0.0F) && ((unchosen != 0) || (result < chosenResult))) {
							this.angle = this.mode.shotAngle;
							chosenResult = result;
							unchosen = 0;
							chosenBall = ball;
						}
					}
					if (unchosen == 0) {
						this.planType = 1;
						this.hitDistance = chosenResult;
						this.targetBall = chosenBall;
						if (this.mode.difficulty == 0) {
							perturbShot();
						}
						if (!this.silent) {
							Log.d("Pool", "Try hitting ball " + chosenBall + " by hit block once.");
						}
						return;
					}
				}
				// A hit found earlier in the free-ball search already beats a plain hit.
				if (this.bestPlanType > 0) {
					this.planType = -1;
				} else {
					this.planType = 0;
					for (int ball = 1; ball < balls.length; ball++) {
						if ((!balls[ball].onTable) || (!this.mode.isLegalTarget(state, balls, ball))) {
							continue;
						}
						float result = this.mode.evaluateDirectHit(balls, ball, false);
						if ((result > 0.0F) && ((unchosen != 0) || (result < chosenResult))) {
							this.angle = this.mode.shotAngle;
							chosenResult = result;
							unchosen = 0;
							chosenBall = ball;
						}
					}
					if (unchosen == 0) {
						Log.d("Pool", "Try hitting ball " + chosenBall);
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
 * spots are tried, and the best plan among them is kept in placeX, placeY, angle and power.
 */
@Override
public final void planFreeBall(SolverState state, Ball[] balls)
{
	Log.d("Basket", "Thinking for freeball");
	this.power = 4000.0F;
	float bestDistance = 0.0F;
	int unchosen;
	int chosenBall;
	if (this.mode.isCueInHand(state)) {
		unchosen = 1;
		chosenBall = 0;
		bestDistance = 0.0F;
		for (int ball = 1; ball < balls.length; ball++) {
			if ((!balls[ball].onTable) || (!this.mode.isLegalTarget(state, balls, ball))) {
				continue;
			}
			for (int pocket = 0; pocket < GameOptions.pocketPositions.length / 2; pocket++) {
				float result = this.mode.evaluatePlacedPot(balls, ball, pocket);
				if ((result >= 0.0F) && ((unchosen != 0) || (result < bestDistance))) {
					this.power = this.mode.shotPower;
					this.angle = this.mode.shotAngle;
					this.placeX = this.mode.placeX;
					this.placeY = this.mode.placeY;
					bestDistance = result;
					unchosen = 0;
					chosenBall = ball;
				}
			}
		}
		if (unchosen == 0)
		{
			Log.d("Pool", "Try potting ball " + chosenBall);
			return;
		}
	} else {
		unchosen = 1;
		chosenBall = 0;
	}
	int misses = 0;
	// Even a first spot with plan -1 is kept, so a placement and a shot are always set.
	this.bestPlanType = -2;
	float cueX = balls[0].x;
	float cueY = balls[0].y;
	// Spots span x from -1170 to 1162, or from -1170 to -625 with cue in hand. y spans -550 to
	// 570.
	float spanX = 2332.0F;
	if (this.mode.isCueInHand(state))
		spanX = 545.0F;
	// Keeps planShot's pot logs quiet during the search.
	this.silent = true;
	float keptScore = 0.0F;
	float keptAngle = 0.0F;
	float keptPower = 0.0F;
	// Try random cue ball spots until 30 valid spots in a row bring no better plan.
	while (misses < 30) {
		float x = Settings.random.nextFloat() * spanX - 1170.0F;
		float y = Settings.random.nextFloat() * 1120.0F - 550.0F;
		if (this.mode.isValidPlacement(balls, 0, x, y)) {
			// planShot reads the cue ball's position, so the ball is moved to the trial spot and
			// restored afterwards.
			balls[0].x = x;
			balls[0].y = y;
			planShot(state, balls);
			int better = 0;
			// A higher planType is accepted. On a tie, a cushion pot needs a higher bestScore and
			// a hit needs a shorter hitDistance. A spot giving planType -1 is kept only as the first.
			if ((unchosen != 0) && (this.planType <= this.bestPlanType)) {
				if (this.planType == this.bestPlanType) {
					if ((this.planType == 2) && (this.bestScore > keptScore)) {
						better = 1;
					} else if ((this.planType == 1) && (this.hitDistance < bestDistance)) {
						better = 1;
					}
				}
			} else {
				better = 1;
			}
			if (better != 0) {
				this.bestPlanType = this.planType;
				keptScore = this.bestScore;
				bestDistance = this.hitDistance;
				keptPower = this.power;
				keptAngle = this.angle;
				chosenBall = this.targetBall;
				this.placeX = x;
				this.placeY = y;
				Log.d("Pool", "angle=" + this.angle);
				misses = 0;
				unchosen = 1;
				continue;
			}
			misses++;
		}
	}
	// Power is the best plan's power times 1.25, so 2000 becomes 2500.
	this.power = (keptPower * 1.25F);
	this.angle = keptAngle;
	this.silent = false;
	balls[0].x = cueX;
	balls[0].y = cueY;
	Log.d("Pool", "Freeball got level " + this.bestPlanType);
	if (this.bestPlanType == 1) {
		Log.d("Pool", "Try hitting ball " + chosenBall);
	} else if (this.bestPlanType >= 2) {
		Log.d("Pool", "Try potting ball " + chosenBall);
	}
	// Resets to -1 so that later planShot calls try every kind.
	this.bestPlanType = -1;
}

@Override
public final float getPlaceX()
{
	return this.placeX;
}

@Override
public final float getPlaceY()
{
	return this.placeY;
}
}
