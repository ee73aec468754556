/*
 * Pocket-effect sprite that counts timeLeft down from 800 ms. It starts rising once under 500 ms
 * remain and fades once under 100 ms remain. It removes itself from the effects group when alpha
 * drops below zero. An optional label and trail follow it at fixed offsets and copy its alpha.
 * speedUp restarts the countdown at 600 ms with a faster rise.
 */
package com.ralnotia.pool.menu;

final class PocketedBallSprite extends com.privalor.basket.sprite.Sprite {
    private TableScreen game;
    private float labelOffsetX;
    private float labelOffsetY;
    /**
     * Remaining time in the same units as elapsed; update subtracts elapsed each call.
     */
    private long timeLeft = 800L;
    private int stage = 0;
    private com.ralnotia.pool.widget.TextLabel label;
    private com.privalor.basket.sprite.Sprite trail;
    private float trailOffsetX;
    private float trailOffsetY;

    public PocketedBallSprite(TableScreen game, com.privalor.basket.a.Texture texture, com.ralnotia.pool.widget.TextLabel label, float labelOffsetX, float labelOffsetY, com.privalor.basket.sprite.Sprite trail, float trailOffsetX, float trailOffsetY) {
        super(texture);
        this.game = game;
        this.label = label;
        this.trail = trail;
        this.labelOffsetX = labelOffsetX;
        this.labelOffsetY = labelOffsetY;
        this.trailOffsetX = trailOffsetX;
        this.trailOffsetY = trailOffsetY;
    }

    @Override
    public final void update(long elapsed) {
        this.timeLeft -= elapsed;
        if (this.timeLeft < 100L) {
            // The fade is per update, not per millisecond. From alpha 1 it takes about 50 updates
            // to drop below zero, whatever the frame time.
            this.alpha -= 0.02F;
            if (this.alpha < 0.0F) {
                this.game.effectsGroup.remove(this);
                return;
            }
        }
        // Motion starts 300 ms after creation, or 100 ms after speedUp. The sprite rises 1 unit
        // per update in stage 0 and 1.5 units after speedUp.
        if (this.timeLeft >= 500L) return;
        if (this.stage == 0) setY(this.y - 1.0F);
        else setY(this.y - 1.5F);
    }

    @Override
    public final void render(com.privalor.basket.scene.DrawChain viewport, com.privalor.basket.DrawQueue queue) {
        super.render(viewport, queue);
        // Label and trail may be null. When present, they are repositioned and drawn after the
        // sprite on every render.
        if (this.label != null) {
            this.label.x = (this.x + this.labelOffsetX);
            this.label.y = (this.y + this.labelOffsetY);
            this.label.alpha = this.alpha;
            this.label.render(viewport, queue);
        }
        if (this.trail != null) {
            this.trail.setPosition(this.x + this.trailOffsetX, this.y + this.trailOffsetY);
            this.trail.setAlpha(this.alpha);
            this.trail.render(viewport, queue);
        }
    }

    /**
     * Resetting timeLeft to 600 also delays the fade, even if one had begun, since the fade
     * condition needs timeLeft under 100.
     */
    public final void speedUp() {
        this.stage = 1;
        this.timeLeft = 600L;
    }
}
