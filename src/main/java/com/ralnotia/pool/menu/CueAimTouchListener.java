/*
 * Moves the placed ball during ball placement and confirms the placement on release. Moves within
 * 2.5 ball radii of the ball only reset dragStep. Moves further away clear placeOnRelease, step
 * the ball toward the finger by a growing dragStep and clamp it to the table through the mode.
 * They also attach a shadow and a marker taken from the table pools. Release confirms the
 * placement only when placeOnRelease is still set and the mode accepts the ball's position.
 */
package com.ralnotia.pool.menu;

import com.privalor.basket.math.MathUtil;

final class CueAimTouchListener implements com.privalor.basket.scene.TouchListener {
    private TableScreen game;

    CueAimTouchListener(TableScreen game) {
        this.game = game;
    }

    @Override
    public final void cancel(int pointer) {
    }

    @Override
    public final void touchDown(int pointer, float x, float y) {
    }

    @Override
    public final boolean hitTest(float x, float y) {
        return false;
    }

    @Override
    public final void touchUp(int pointer, float x, float y) {
        // placeOnRelease is cleared after every release, whether or not the placement was
        // confirmed, so one flag setting confirms at most once.
        if ((this.game.placeOnRelease) && (this.game.mode.isValidPlacement(this.game.table.balls, this.game.draggedBall.id, this.game.draggedBall.x, this.game.draggedBall.y))) {
            this.game.table.confirmPlacement();
        }
        this.game.placeOnRelease = false;
    }

    @Override
    public final void touchMove(int pointer, float x, float y) {
        com.ralnotia.pool.physics.Ball ball = this.game.draggedBall;
        // Converts the ball's table position to screen units with the table origin and scale; the
        // screen radius uses scaleX only.
        float ballScreenX = this.game.table.originX + ball.x * this.game.table.scaleX;
        float ballScreenY = this.game.table.originY + ball.y * this.game.table.scaleY;
        float screenRadius = ball.radius * this.game.table.scaleX;
        float dx = x - ballScreenX;
        float dy = y - ballScreenY;
        // Near the ball the step size is reset; further away the ball is dragged toward the finger.
        if (dx * dx + dy * dy < 6.25F * (screenRadius * screenRadius)) {
            // 6.25 is 2.5 squared, so this branch covers fingers within 2.5 screen radii of the
            // ball centre.
            this.game.dragStep = 5.0F;
        } else {
            // A drag step clears the flag, so releasing after dragging the ball does not confirm
            // placement.
            this.game.placeOnRelease = false;

            float tableX = (x - this.game.table.originX) / this.game.table.scaleX;

            float tableY = (y - this.game.table.originY) / this.game.table.scaleY;

            float dirX = tableX - ball.x;
            float dirY = tableY - ball.y;

            // A finger exactly on the ball gives a zero length, but with a positive radius that
            // case falls into the near branch above.
            float length = MathUtil.sqrt(dirX * dirX + dirY * dirY);

            // The ball moves dragStep table units toward the finger on each move event.
            ball.x = ball.x + this.game.dragStep * (dirX / length);
            ball.y = ball.y + this.game.dragStep * (dirY / length);

            this.game.mode.clampToTable(this.game.table.state, ball);

            // The step grows by 10% per far move until it reaches 20. Starting from 5, fifteen
            // moves give about 20.9, after which it stops growing.
            if (this.game.dragStep < 20.0F) {
                this.game.dragStep = (float) (this.game.dragStep * 1.1D);
            }

            // The shadow and marker are obtained once per ball and reused on later moves. The
            // shadow is 1.25 radii wide; the marker is one radius wide at 0.8 alpha.
            if (ball.shadow == null) {
                ball.shadow = this.game.table.shadowPool.obtain();
                ball.shadow.width = ball.shadow.height = ball.radius * 1.25F;
            }

            if (ball.marker == null) {
                ball.marker = this.game.table.ghostPool.obtain();
                ball.marker.width = ball.marker.height = ball.radius;
                ball.marker.alpha = 0.8F;
            }

            // The shadow is offset from the ball by 0.2 radius in x and 0.25 radius in y, while
            // the marker sits on the ball centre.
            ball.shadow.x = ball.x + ball.radius * 0.2F;

            ball.shadow.y = ball.y + ball.radius * 0.25F;

            ball.marker.x = ball.x;

            ball.marker.y = ball.y;
        }
    }
}
