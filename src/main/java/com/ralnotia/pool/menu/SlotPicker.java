/*
 * Horizontal paging layer. A single pointer drags the layer's x while a smoothed velocity is
 * tracked. On release or cancel it picks a slot from values, eases x toward minus that slot's
 * value and reports the index to the PageListener. A touch that lands on a child listener goes to
 * that child until the finger leaves it or jumps more than 4 units in one move; the layer then
 * takes over the drag. nextSlot, previousSlot and reset move the index directly. values must be
 * set before any of them or before a release.
 */
package com.ralnotia.pool.menu;

public final class SlotPicker extends com.privalor.basket.Layer implements com.privalor.basket.scene.TouchListener {
    private float minX;
    private float minY;
    private float maxX;
    private float maxY;
    /**
     * Slot offsets: slot i is centred when x equals -values[i].
     */
    private float[] values;
    private PageListener listener;
    private float startX;
    /**
     * Layer x at the previous velocity sample.
     */
    private float lastPosition;
    private float targetPosition;
    /**
     * Smoothed drag speed in units per millisecond. Its sign picks the direction of the snap.
     */
    private float velocity;
    private float touchX;
    private float touchY;
    private com.privalor.basket.scene.TouchListener activeChild;
    private long lastTime;
    private boolean animating = false;

    private int index = 0;

    /**
     * -1 means no pointer is tracked. While one is tracked, other pointers are ignored.
     */
    private int pointerId = -1;

    public SlotPicker(int capacity) {
        super(capacity);
    }

    /**
     * Calls commit on each Sprite child. It runs whenever x changes in update, touchMove and
     * reset.
     */
    private void updateChildren() {
        for (int i = 0; i < this.children.length; i++) {
            if ((this.children[i] instanceof com.privalor.basket.sprite.Sprite)) {
                ((com.privalor.basket.sprite.Sprite) this.children[i]).commit();
            }
        }
    }

    // Picks the next slot in the fling direction, or the nearest slot when there is none.
    private void snapToNearest() {
        int newIndex = 0;
        int len = this.values.length;
        float currentGap = 1000000.0F;
        float newTarget = 0.0F;
        float smallestDist = 10000000.0F;
        for (int i = 0; i < len; i++) {
            // The gap is the distance between x and slot i's position -values[i]. The nearest slot
            // is tracked whatever the velocity.
            float gap = Math.abs(this.values[i] + this.x);
            if (gap < currentGap) {
                newTarget = -this.values[i];
                currentGap = gap;
                newIndex = i;
            }
            // With negative velocity, only slots left of x count, and the closest one becomes the
            // target. For example, with values {0, 400, 800} and x at -300, this picks index 1 at
            // -400. With positive velocity, only slots right of x count, so index 0 at 0 is
            // picked.
            if (this.velocity < 0.0F) {
                if (-this.values[i] < this.x) {
                    gap = this.x + this.values[i];
                    if (gap < smallestDist) {
                        this.index = i;
                        this.targetPosition = (-this.values[i]);
                        smallestDist = gap;
                    }
                }
            } else if ((this.velocity > 0.0F) && (-this.values[i] > this.x)) {
                gap = -this.values[i] - this.x;
                if (gap < smallestDist) {
                    this.index = i;
                    this.targetPosition = (-this.values[i]);
                    smallestDist = gap;
                }
            }
        }

        // smallestDist stays at its 1e7 start when velocity is zero or no slot lies in the fling
        // direction. In that case the nearest slot is used.
        if (smallestDist > 1000000.0F) {
            this.targetPosition = newTarget;
            this.index = newIndex;
        }
        // The listener is notified on every snap, even when the index is unchanged.
        if (this.listener != null)
            this.listener.onPageChanged(this, this.index);
    }

    /**
     * The hit area spans x from -400 to right and y from -240 to 240; only the right edge is a
     * parameter.
     */
    public final void setBounds(float right) {
        this.minX = -400.0F;
        this.maxX = right;
        this.minY = -240.0F;
        this.maxY = 240.0F;
    }

    @Override
    public final void cancel(int pointer) {
        // A cancel ends tracking and snaps exactly like a release, then cancels any child holding
        // the touch.
        this.pointerId = -1;
        this.animating = true;
        snapToNearest();
        if (this.activeChild != null)
            this.activeChild.cancel(pointer);
    }

    @Override
    public final void touchDown(int pointerId, float px, float py) {
        if (this.pointerId != -1) {
            return;
        }
        this.pointerId = pointerId;
        // A child still holding an earlier gesture is cancelled before the new one starts.
        if (this.activeChild != null) {
            this.activeChild.cancel(pointerId);
            this.activeChild = null;
        }
        this.animating = false;
        this.startX = px;
        this.touchX = px;
        this.touchY = py;
        this.velocity = 0.0F;
        this.lastPosition = this.x;
        // Child hit tests use coordinates relative to the layer. The first child whose hitTest
        // passes gets the touch.
        px -= this.x;
        py -= this.y;
        for (int i = 0; i < this.children.length; i++)
            if ((this.children[i] instanceof com.privalor.basket.scene.TouchListener)) {
                com.privalor.basket.scene.TouchListener child = (com.privalor.basket.scene.TouchListener) this.children[i];
                if (child.hitTest(px, py)) {
                    child.touchDown(pointerId, px, py);
                    this.activeChild = child;
                    break;
                }
            }
    }

    @Override
    public final void update(long elapsed) {
        super.update(elapsed);
        if (this.animating) {
            // Each update moves x a tenth of the remaining distance. From 300 away, it takes 55
            // updates to get within 1. x is then left within one unit of the target, not set to
            // it.
            this.x -= (this.x - this.targetPosition) / 10.0F;
            if (Math.abs(this.x - this.targetPosition) < 1.0F) {
                this.animating = false;
            }
            updateChildren();
        }
    }

    public final void setListener(PageListener listener) {
        this.listener = listener;
        // Setting a listener immediately reports the current index.
        if (listener != null)
            listener.onPageChanged(this, this.index);
    }

    public final void setValues(float[] values) {
        this.values = values;
    }

    @Override
    public final boolean hitTest(float x, float y) {
        if ((x < this.minX) || (x > this.maxX) || (y < this.minY) || (y > this.maxY))
            return false;
        return true;
    }

    @Override
    public final void touchUp(int pointerId, float px, float py) {
        // Releases of untracked pointers are ignored.
        if (pointerId != this.pointerId) {
            return;
        }
        this.pointerId = -1;
        this.animating = true;
        snapToNearest();
        if (this.activeChild != null) {
            // The child receives the release in layer-local coordinates, after the snap has
            // already started.
            this.activeChild.touchUp(pointerId, px - this.x, py - this.y);
        }
    }

    public final boolean nextSlot() {
        boolean changed = true;
        this.animating = true;
        this.index += 1;
        // At the last slot the index stays put and false is returned, but the target is still
        // reset and the listener notified.
        if (this.index >= this.values.length) {
            this.index = (this.values.length - 1);
            changed = false;
        }
        this.targetPosition = (-this.values[this.index]);
        if (this.listener != null) {
            this.listener.onPageChanged(this, this.index);
        }
        return changed;
    }

    @Override
    public final void touchMove(int pointerId, float px, float py) {
        if (pointerId != this.pointerId) {
            return;
        }
        float deltaX = px - this.touchX;
        float deltaY = py - this.touchY;
        this.touchX = px;
        this.touchY = py;

        float localX = px - this.x;
        float localY = py - this.y;
        // A child loses the touch once the finger leaves it or moves too far in one step.
        if (this.activeChild != null) {
            if ((!this.activeChild.hitTest(localX, localY)) || (Math.abs(deltaY) > 4.0F) || (Math.abs(deltaX) > 4.0F))

            {
                this.activeChild.cancel(pointerId);
                this.activeChild = null;
            }
        }
        if (this.activeChild == null) {
            // The layer follows the finger's x travel since the last applied step; y is never
            // changed by dragging.
            this.x += px - this.startX;
            this.startX = px;
            long dt = System.currentTimeMillis() - this.lastTime;
            // Skipping a zero dt avoids dividing by zero when two moves arrive in the same
            // millisecond.
            if (dt != 0L) {
                // The new velocity keeps 60% of the old value and adds 40% of the latest sample.
                // From 0, moving 20 units in 10 ms gives 0.8.
                this.velocity = (this.velocity * 0.6F + (this.x - this.lastPosition) / dt * 0.4F);
            }
            this.lastPosition = this.x;
            // Adding dt brings lastTime to the current time read above.
            this.lastTime += dt;
            updateChildren();
        } else {
            // While a child holds the touch, the layer stays still and forwards the move in local
            // coordinates.
            this.activeChild.touchMove(pointerId, localX, localY);
        }
    }

    /**
     * Jumps to slot 0 without animation and reports index 0; values must have at least one entry.
     */
    public final void reset() {
        this.index = 0;
        this.x = (-this.values[0]);
        this.targetPosition = (-this.values[0]);
        this.animating = false;
        updateChildren();
        if (this.listener != null)
            this.listener.onPageChanged(this, 0);
    }

    public final boolean previousSlot() {
        boolean changed = true;
        this.animating = true;
        this.index -= 1;
        // At the first slot the index stays 0 and false is returned, but the target is still set
        // and the listener notified.
        if (this.index < 0) {
            this.index = 0;
            changed = false;
        }
        this.targetPosition = (-this.values[this.index]);
        if (this.listener != null)
            this.listener.onPageChanged(this, this.index);
        return changed;
    }

    public final int getIndex() {
        return this.index;
    }
}
