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
        // Placement is confirmed only if the flag is set and the ball's current spot is valid; the
        // flag is cleared either way.
        if ((this.game.hitPowerFlag) && (this.game.currentScreen.isValidPlacement(this.game.cue.balls, this.game.lastTouchedBall.id, this.game.lastTouchedBall.x, this.game.lastTouchedBall.y))) {
            this.game.cue.confirmPlacement();
        }
        this.game.hitPowerFlag = false;
    }

    @Override
    public final void touchMove(int pointer, float x, float y) {
        com.ralnotia.pool.physics.Ball ball = this.game.lastTouchedBall;
        // Table to screen: screen = origin + table * scale. The inverse is used below for the
        // finger.
        float ballScreenX = this.game.cue.originX + ball.x * this.game.cue.scaleX;
        float ballScreenY = this.game.cue.originY + ball.y * this.game.cue.scaleY;
        float screenRadius = ball.radius * this.game.cue.scaleX;
        float dx = x - ballScreenX;
        float dy = y - ballScreenY;
        // Near the ball the step size is reset; further away the ball is dragged toward the finger.
        if (dx * dx + dy * dy < 6.25F * (screenRadius * screenRadius)) {
            this.game.aimPower = 5.0F;
        } else {
            this.game.hitPowerFlag = false;

            float tableX = (x - this.game.cue.originX) / this.game.cue.scaleX;

            float tableY = (y - this.game.cue.originY) / this.game.cue.scaleY;

            float dirX = tableX - ball.x;
            float dirY = tableY - ball.y;

            // With a positive radius the finger is at least 2.5 radii away here, so length is
            // above zero.
            float length = MathUtil.sqrt(dirX * dirX + dirY * dirY);

            float previous = ball.x;
            // The ball moves aimPower table units toward the finger on each move event.
            ball.x = (previous + this.game.aimPower * (dirX / length));
            previous = ball.y;
            ball.y = (previous + this.game.aimPower * (dirY / length));

            // Overlap is resolved before the shadow and marker are placed, so they follow the
            // corrected position.
            this.game.currentScreen.clampToTable(this.game.cue.state, ball);

            if (this.game.aimPower < 20.0F) {
                TableScreen table = this.game;
                // Grows 10% per event until it reaches 20: 5, 5.5, 6.05 and so on, reaching 20
                // after 15 events and never passing 22.
                table.aimPower = ((float) (table.aimPower * 1.1D));
            }

            // Shadow and marker are taken from the pools only once per ball, then reused on later
            // moves.
            if (ball.shadow == null) {
                ball.shadow = this.game.cue.shadowPool.obtain();
                ball.shadow.width = ball.shadow.height = ball.radius * 1.25F;
            }

            if (ball.marker == null) {
                ball.marker = this.game.cue.ghostPool.obtain();
                ball.marker.width = ball.marker.height = ball.radius;
                ball.marker.alpha = 0.8F;
            }

            previous = ball.x;
            ball.shadow.x = (previous + ball.radius * 0.2F);

            previous = ball.y;
            ball.shadow.y = (previous + ball.radius * 0.25F);

            ball.marker.x = ball.x;

            ball.marker.y = ball.y;
        }
    }
}
