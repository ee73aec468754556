/*
 * Bounces vertically under constant acceleration. speed grows by 0.07 per update and travel
 * accumulates it. When travel passes maxTravel, it is clamped and speed is set to -1.6, reversing
 * the motion. y is recomputed as baseY plus travel before the base update runs.
 */
package com.ralnotia.pool.menu;

final class SlidingSprite extends com.privalor.basket.sprite.Sprite {
    private float baseY;
    private float travel;
    private float maxTravel;
    private MainMenuScreen menu;
    private float speed = 0.0F;

    SlidingSprite(MainMenuScreen menu, com.privalor.basket.a.TextureRegion region) {
        super(region);
        this.menu = menu;
    }

    @Override
    public final void update(long elapsed) {
        this.speed += 0.07F;
        this.travel += this.speed;
        if (this.travel > this.maxTravel) {
            this.travel = this.maxTravel;
            this.speed = -1.6F;
        }
        this.y = (this.baseY + this.travel);
        super.update(elapsed);
    }

    @Override
    public final void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Recording y as baseY keeps the bounce measured from the placed position, because update
        // overwrites y on every call.
        this.baseY = y;
    }
}
