/*
 * A sprite that grows in, pulses its alpha, and shrinks out. start sets the texture, kind and a
 * random rotation, takes the base size from the texture width, and calls fadeIn. Each update moves
 * the scale by 0.1 toward 1 while active, or toward 0 when inactive, and hides the sprite at 0. It
 * also swings alpha by 0.01 between about 0.8 and 1.3. All steps are per update call and do not
 * depend on the frame time.
 */
package com.ralnotia.pool.widget;

import com.privalor.basket.sprite.Sprite;
import com.privalor.basket.a.Texture;

public final class PulseSprite extends Sprite {

    private int kind;
    private float baseSize;
    private float scale = 1.0f;
    private boolean active = false;
    private float pulseStep = 0.01f;

    public PulseSprite(Texture texture) {
        super(texture);
    }

    public final void start(int kind, Texture texture) {
        setTexture(texture);
        this.kind = kind;

        rotation = (float) Math.random() * 360.0f;
        // A null texture keeps the previous base size.
        if (texture != null) baseSize = texture.getWidth();
        fadeIn();
    }

    @Override
    public final void update(long frameTimeMillis) {
        super.update(frameTimeMillis);

        if (active) {
            scale += 0.1f;
            if (scale > 1.0f) scale = 1.0f;
        } else {
            scale -= 0.1f;
            // Once the scale would drop below zero it is clamped and the sprite is hidden. From
            // full size this takes about ten updates.
            if (scale < 0.0f) {
                scale = 0.0f;
                setVisible(false);
            }
        }

        setSize(baseSize * scale, baseSize * scale);

        // The step reverses only after alpha passes a bound. Rising past 1.3 turns it downward,
        // and falling under 0.8 turns it upward.
        alpha += pulseStep;
        if (pulseStep > 0.0f && alpha > 1.3f) pulseStep = -0.01f;
        else if (pulseStep < 0.0f && alpha < 0.8f) pulseStep = 0.01f;

        // Only kind 5 spins, by 0.5 degrees per update.
        if (kind == 5) rotation += 0.5f;

        commit();
    }

    public final void fadeOut() {
        active = false;
    }

    public final void fadeIn() {
        // Calling this during a grow-in does not restart the growth from zero.
        if (!active) {
            scale = 0.0f;
            active = true;
            setVisible(true);
        }
    }
}
