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
        // A cancelled touch is handled exactly like a release.
        touchUp(pointer, 0.0F, 0.0F);
    }

    @Override
    public final void touchDown(int pointer, float x, float y) {
        // Stores the pointer id; -1 means no pointer is active.
        this.game.touchedBall = pointer;
        // Dragging is relative: 100 pixels of travel change the offset by 1.0.
        this.baseX = (this.game.offsetX - x / 100.0F);
        this.baseY = (this.game.offsetY - y / 100.0F);
    }

    @Override
    public final boolean hitTest(float x, float y) {
        return false;
    }

    @Override
    public final void touchUp(int pointer, float x, float y) {
        this.game.touchedBall = -1;
        this.game.spinMarker.setVisible(false);
        this.game.spinDot.setVisible(false);
    }

    @Override
    public final void touchMove(int pointer, float x, float y) {
        this.game.offsetX = (this.baseX + x / 100.0F);
        this.game.offsetY = (this.baseY + y / 100.0F);

        // Y is clamped to [-1, 1] first so the square root below never gets a negative argument.
        if (this.game.offsetY > 1.0D) {
            this.game.offsetY = 1.0F;
        }

        if (this.game.offsetY < -1.0D) {
            this.game.offsetY = -1.0F;
        }

        // Keep the offset inside the unit circle.
        float limit = MathUtil.sqrt(1.0F - this.game.offsetY * this.game.offsetY);

        if (this.game.offsetX > limit) {
            this.game.offsetX = limit;
        }

        if (this.game.offsetX < -limit) {
            this.game.offsetX = (-limit);
        }

        this.game.spinDot.setPosition(this.game.offsetX * 100.0F, this.game.offsetY * 100.0F);
    }
}
