/*
 * Turns the cue aim on every move event by adding fineAimStep to aimAngle and calling
 * updateCueAim. The step grows by 10% per move while its magnitude is under 0.1. Down, up, cancel
 * and hit-test do nothing.
 */
package com.ralnotia.pool.menu;

final class OscillatingTouchListener implements com.privalor.basket.scene.TouchListener {
    private TableScreen game;

    OscillatingTouchListener(TableScreen game) {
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
    }

    @Override
    public final void touchMove(int pointer, float x, float y) {
        // Each move turns the aim by fineAimStep.
        this.game.aimAngle += this.game.fineAimStep;
        this.game.updateCueAim();
        // Growth stops once the step's magnitude reaches 0.1. The sign is kept, so negative steps
        // grow toward -0.1. A step of 0.095 becomes about 0.1045, slightly past the limit.
        if ((this.game.fineAimStep <= -0.1D) || (this.game.fineAimStep >= 0.1D)) return;

        this.game.fineAimStep = (float) (this.game.fineAimStep * 1.1D);
    }
}
