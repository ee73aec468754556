/*
 * A sprite button that follows one pointer at a time. touchDown captures the pointer and shows the
 * pressed look. touchMove switches between pressed and normal as the pointer enters and leaves the
 * hit box. touchUp calls listener.onClick(actionId) only if the release lands inside, then
 * restores the normal look. cancel restores the look without a click.
 */
package com.ralnotia.pool.widget;

import com.privalor.basket.Input;
import com.privalor.basket.scene.TouchListener;
import com.privalor.basket.sprite.Sprite;
import com.privalor.basket.a.Texture;
import com.privalor.basket.a.TextureRegion;

public class Button extends Sprite implements TouchListener {

    /**
     * This value is passed unchanged to the listener so that one listener can tell buttons apart.
     */
    public int actionId;
    /**
     * This must be set before a release inside the button, because onClick is called without a
     * null check.
     */
    public ClickListener listener;

    protected boolean enabled = true;

    /**
     * -1 means that no pointer is held.
     */
    private int pointerId = -1;
    private boolean pressed = false;

    /**
     * Multipliers on the region size and on the shade while pressed. The default of 1.0 leaves the
     * look unchanged.
     */
    public float pressedScale = 1.0f;
    public float pressedShade = 1.0f;

    /**
     * Both stay at 1.0, so releasing restores exactly the region size and full shade.
     */
    private float normalScale = 1.0f;
    private float normalShade = 1.0f;

    /**
     * Scales the half-extents of the hit box. With width 100 and hitScale 1.2, a touch hits when
     * |dx| < 60.
     */
    public float hitScale = 1.0f;

    public Button(TextureRegion textureRegion) {
        super(textureRegion);
    }

    public Button(Texture texture) {
        super(texture);
    }

    private void setPressed(boolean pressed) {
        // Nothing changes without a region, including the pressed flag. An unchanged state skips
        // the resize.
        if (pressed != this.pressed && region != null) {
            this.pressed = pressed;
            if (pressed) {
                setShade(pressedShade);
                // A 100x40 region with pressedScale 0.9 shows as 90x36 while pressed.
                setSize(region.getWidth() * pressedScale, region.getHeight() * pressedScale);
            } else {
                setShade(normalShade);
                setSize(region.getWidth() * normalScale, region.getHeight() * normalScale);
            }
        }
    }

    @Override
    public final void cancel(int pointer) {
        if (pointerId == pointer) {
            pointerId = -1;
            setPressed(false);
        }
    }

    @Override
    public final void touchDown(int pointer, float x, float y) {
        // A second pointer that arrives while one is held is passed to Input.release, so the first
        // pointer keeps control.
        if (pointerId != -1) {
            Input.release(pointer);
        } else {
            pointerId = pointer;
            setPressed(true);
        }
    }

    /**
     * A disabled button is tinted to 0.6 grey, and hitTest then rejects every point.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled)
            setColor(0.6f, 0.6f, 0.6f);
        else
            setColor(1.0f, 1.0f, 1.0f);
    }

    @Override
    public final boolean hitTest(float x, float y) {
        if (!isVisible() || !enabled)
            return false;
        float dx = x - getX();
        float dy = y - getY();
        // The hit box is centred on the sprite position and uses strict comparisons, so a point
        // exactly on the edge misses.
        return Math.abs(dx) < getWidth() / 2 * hitScale && Math.abs(dy) < getHeight() / 2 * hitScale;
    }

    @Override
    public final void touchUp(int pointer, float x, float y) {
        if (pointerId == pointer) {
            pointerId = -1;
            // This also fails if the button was hidden or disabled during the press, so no click
            // is sent.
            if (hitTest(x, y))
                listener.onClick(actionId);
            setPressed(false);
        }
    }

    @Override
    public final void touchMove(int pointer, float x, float y) {
        if (pointerId == pointer) {
            if (hitTest(x, y)) {
                setPressed(true);
            } else {
                setPressed(false);
            }
        }
    }
}
