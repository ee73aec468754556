/*
 * Turns a drag into screen.pullback, from 0 up to 4000, and fires screen.shoot on release.
 * touchMove maps y against the bar height. touchUp shoots if the pullback exceeds 200, and both
 * touchUp and cancel reset the pullback to 0. beforeDraw draws only the filled fraction of the bar
 * by cutting the quad and its texture coordinates by the same amount.
 */
package com.ralnotia.pool.widget;

import com.ralnotia.pool.menu.TableScreen;
import com.privalor.basket.DrawState;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.scene.DrawChain;
import com.privalor.basket.scene.TouchListener;
import com.privalor.basket.sprite.Sprite;
import com.privalor.basket.a.Texture;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import javax.microedition.khronos.opengles.GL10;

public final class SlideBar extends Sprite implements TouchListener {

    /**
     * -1 means that no pointer is held.
     */
    private int pointerId = -1;
    private TableScreen screen;

    public SlideBar(Texture texture, TableScreen screen) {
        super(texture);
        this.screen = screen;
    }

    @Override
    public final void cancel(int pointer) {
        screen.pullback = 0.0f;
        pointerId = -1;
    }

    @Override
    public final void touchDown(int pointer, float x, float y) {
        pointerId = pointer;
    }

    @Override
    public final boolean hitTest(float x, float y) {
        // While a pointer is held no point hits, so a second touch cannot take over the bar.
        if (pointerId != -1) return  false;

        float dx = x - this.x;
        float dy = y - this.y;

        // A hit needs a point right of x - width and within half the height vertically. There is
        // no right-hand limit, so with width 40, dx = 500 still hits.
        return (dx > -width && Math.abs(dy) * 2.0f < height);
    }

    /**
     * The drag length that gives full pullback.
     */
    public final float getLength() {
        return height;
    }

    /**
     * The bar's top edge, where pullback is 0; TableScreen captures the pointer there.
     */
    public final float getKnobX() {
        return x;
    }

    public final float getKnobY() {
        return y - height * 0.5f;
    }

    @Override
    protected final boolean beforeDraw(DrawChain context, Object state) {
        // pull back as a fraction of the maximum
        float fraction = screen.pullback / 4000.0f;

        // With a pullback of 2000 the fraction is 0.5.
        MatrixStack stack = context.getMatrixStack();

        // !(fraction <= 0) also rejects NaN. A zero or negative pullback draws nothing.
        if (region != null && isEnabled() && !(fraction <= 0.0f)) {
            DrawState dstate = (DrawState) state;
            if (dstate.transform == null) dstate.transform = new Matrix();

            // push transform
            stack.push();

            // move to position
            stack.top().translate(x, y);

            // rotate if needed
            if (rotation > 0.01f || rotation < -0.01f) {
                // Near-zero rotations are skipped to avoid a needless rotate.
                stack.top().rotate(rotation);
            }

            // scale to size
            stack.top().scale(width, height);

            // store current matrix as draw transform
            stack.top().copyTo(dstate.transform);

            // pop matrix
            stack.pop();

            // The clamp keeps the fill from reaching past the full bar.
            if (fraction > 1.0f) fraction = 1.0f;

            // The buffers are allocated once per draw state and then rewritten every frame.
            if (dstate.vertexBuffer == null) dstate.vertexBuffer = Util.allocateFloats(8);
            if (dstate.texCoordBuffer == null) dstate.texCoordBuffer = Util.allocateFloats(8);

            // Only the last argument follows the fraction, so the bar fills in proportion to the
            // pullback.
            Util.writeRect2D(dstate.vertexBuffer, 0, -0.5f, -0.5f, 1.0f, fraction);
            // The texture is cut to match. A 128-pixel region in a 256-pixel padded texture at
            // fraction 0.5 gives 0.25.
            Util.writeRect2D(dstate.texCoordBuffer, 0,
                    region.getU1(), region.getV1(),
                    region.getU2(), fraction * region.getHeight() / region.getTexture().getPaddedHeight());

            dstate.primitiveType = GL10.GL_TRIANGLE_STRIP;
            dstate.material = region.getTexture();
            dstate.firstVertex = 0;
            dstate.vertexCount = 4;
            dstate.red = red;
            dstate.green = green;
            dstate.blue = blue;
            dstate.alpha = alpha;

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void touchUp(int pointer, float x, float y) {
        // A release at 200 or below, which is 5% of the range, counts as no shot.
        if (screen.pullback > 200 && screen.pullback > 0.0f) {
            screen.shoot();
        }
        // This is reset even after a shot, so the next drag starts from zero.
        screen.pullback = 0.0f;
        pointerId = -1;
    }

    @Override
    public final void touchMove(int pointer, float x, float y) {
        // With height 200, y = 50 gives 1000 and y = 300 is clamped to 4000. A negative y, such as
        // -20, gives -400, which the max raises to -0.1.
        float clamped = y > height ? height : y;
        screen.pullback = Math.max(-0.1f, (clamped / height) * 4000.0f);
    }
}
