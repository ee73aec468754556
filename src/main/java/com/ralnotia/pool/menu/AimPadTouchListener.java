/*
 * Drags a spin offset around a round pad. On touch down the listener records the finger position
 * relative to the current spin offset. Each move shifts spinX and spinY by the finger's travel, at
 * 100 screen units per unit, keeps them inside the unit disc and places the dot. Release or cancel
 * clears the tracked pointer and hides the pad and dot on the shared TableScreen.
 */
package com.ralnotia.pool.menu;

import com.privalor.basket.math.MathUtil;

final class AimPadTouchListener implements com.privalor.basket.scene.TouchListener {
    private TableScreen game;

    private float baseX;

    private float baseY;

    AimPadTouchListener(TableScreen game) {
        this.game = game;
    }

    @Override
    public final void cancel(int pointer) {
        touchUp(pointer, 0.0F, 0.0F);
    }

    @Override
    public final void touchDown(int pointer, float x, float y) {
        this.game.spinPadPointer = pointer;
        // Storing the offset minus the scaled finger position keeps the offset continuous. A later
        // move adds the new finger position back, so only the travel since touchDown changes spinX
        // and spinY.
        this.baseX = (this.game.spinX - x / 100.0F);
        this.baseY = (this.game.spinY - y / 100.0F);
    }

    @Override
    public final boolean hitTest(float x, float y) {
        return false;
    }

    @Override
    public final void touchUp(int pointer, float x, float y) {
        this.game.spinPadPointer = -1;
        this.game.spinPad.setVisible(false);
        this.game.spinDot.setVisible(false);
    }

    @Override
    public final void touchMove(int pointer, float x, float y) {
        this.game.spinX = (this.baseX + x / 100.0F);
        this.game.spinY = (this.baseY + y / 100.0F);

        if (this.game.spinY > 1.0D) {
            this.game.spinY = 1.0F;
        }

        if (this.game.spinY < -1.0D) {
            this.game.spinY = -1.0F;
        }

        // Keep the offset inside the unit circle.
        float limit = MathUtil.sqrt(1.0F - this.game.spinY * this.game.spinY);

        // The x limit is sqrt(1 - spinY²). With spinY at 0.6, spinX is held within ±0.8.
        if (this.game.spinX > limit) {
            this.game.spinX = limit;
        }

        if (this.game.spinX < -limit) {
            this.game.spinX = (-limit);
        }

        this.game.spinDot.setPosition(this.game.spinX * 100.0F, this.game.spinY * 100.0F);
    }
}
