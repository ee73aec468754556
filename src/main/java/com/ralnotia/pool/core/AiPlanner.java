/*
 * planShot and planFreeBall return nothing, so their result reaches the caller only through the
 * four getters.
 */
package com.ralnotia.pool.core;

import com.ralnotia.pool.physics.Ball;
import com.ralnotia.pool.rules.SolverState;

/**
 * Chooses the computer's shot: where to put the cue ball when in hand, then the angle and power.
 */
public interface AiPlanner
{
	void planShot(SolverState state, Ball[] balls);

	void planFreeBall(SolverState state, Ball[] balls);

	float getAngle();

	float getPower();

	float getPlaceX();

	float getPlaceY();
}
