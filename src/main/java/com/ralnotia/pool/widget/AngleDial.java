/*
 * A touch dial that steers the aim angle of the table screen and draws an arrow from the sprite
 * position. touchDown brings screen.aimAngle into [0, 360) and stores its offset from the touch
 * angle. touchMove sets aimAngle to the new touch angle plus that offset, then calls updateCueAim.
 * beforeDraw builds a transform from position, rotation, distance and size, and uses the dial's
 * own arrow quad. hitTest reports no hit for any point.
 */
package com.ralnotia.pool.widget;

import com.ralnotia.pool.menu.TableScreen;
import com.privalor.basket.DrawState;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.scene.DrawChain;
import com.privalor.basket.scene.TouchListener;
import com.privalor.basket.sprite.Sprite;
import com.privalor.basket.a.TextureRegion;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class AngleDial extends Sprite implements TouchListener {

    /**
     * Degrees added to the touch angle while dragging. It is either near 0 or 180, or exactly 0.
     */
    private float angleOffset;
    public float distance = 0.0f;

    /**
     * This unit quad spans x from 0 to 1 rather than being centred. After scaling, the arrow
     * starts at the pivot and extends by its width. The corner order suits a triangle strip.
     */
    private ByteBuffer arrowVertices = Util.toBuffer(new float[] {
            0.0f, -0.5f,
            0.0f, 0.5f,
            1.0f, -0.5f,
            1.0f, 0.5f
    });

    /**
     * -1 means that no pointer is held.
     */
    public int pointerId = -1;
    private TableScreen screen;

    public AngleDial(TextureRegion dial, TableScreen screen) {
        super(dial);
        this.screen = screen;
    }

    @Override
    public final void cancel(int pointer) {
        pointerId = -1;
    }

    @Override
    public final void touchDown(int pointer, float x, float y) {
        pointerId = pointer;
        
        // make sure aim angle is in 0 - 360
        screen.aimAngle -= Math.floor(screen.aimAngle / 360.0f) * 360.0f;

        // get touch angle
        float angle = MathUtil.atan2(y, x);
        // aimAngle has already had whole turns removed with floor, so -30 becomes 330. The code
        // treats the atan2 result as degrees, in the same units.
        angleOffset = screen.aimAngle - angle;

        // the offset is only kept near 0 or 180 degrees, otherwise it is reset
        while (angleOffset < 0) angleOffset += 360.0f;
        while (angleOffset > 360) angleOffset -= 360.0f;
        // An offset that is 15 degrees or less from 0 or 180 is kept, so the aim does not jump
        // when the finger lands near the line or on the opposite side. For example, aim 100 with
        // touch 95 keeps an offset of 5. Touch 30 gives an offset of 70, which resets to 0, so the
        // aim snaps to the finger.
        if ((angleOffset > 15 && angleOffset < 150) || (angleOffset > 210 && angleOffset < 345))
            angleOffset = 0;
    }

    @Override
    public final void setRegion(TextureRegion region) {
        if (this.region != region) {
            this.region = region;
            if (region != null) {
                // The u2 coordinates go to the two pivot-side corners (x = 0) and the u1
                // coordinates to the tip corners. This mirrors the region horizontally along the
                // arrow.
                FloatBuffer floats = texCoords.asFloatBuffer();

                float u1 = region.getU1();
                float v1 = region.getV1();
                float u2 = region.getU2();
                float v2 = region.getV2();

                floats.put(u2);
                floats.put(v1);
                floats.put(u2);
                floats.put(v2);
                floats.put(u1);
                floats.put(v1);
                floats.put(u1);
                floats.put(v2);

                ((Buffer) floats).position(0);

                width = region.getWidth();
                height = region.getHeight();
            }
            // commit runs whenever the region changes, including a change to null.
            commit();
        }
    }

    @Override
    public final boolean hitTest(float x, float y) {
        return false;
    }

    @Override
    protected final boolean beforeDraw(DrawChain context, Object state) {
        MatrixStack stack = context.getMatrixStack();

        // A missing region or a disabled dial queues nothing.
        if (region != null && isEnabled()) {
            DrawState dstate = (DrawState) state;
            // The transform is applied as translate, then rotate by 180 - rotation, then translate
            // along the rotated axis by distance, then scale. Because the scale comes last,
            // distance is in unscaled units and is not multiplied by width.
            if (dstate.transform == null) dstate.transform = new Matrix();

            // push transform
            stack.push();

            // move to position
            stack.top().translate(x, y);

            // rotate and shift along the arrow
            stack.top().rotate(180.0f - rotation);
            // The arrow is shifted along its own axis by distance, after the rotation.
            stack.top().translate(distance, 0.0f);

            // scale to size
            stack.top().scale(width, height);

            // store current matrix as draw transform
            stack.top().copyTo(dstate.transform);

            // pop matrix
            stack.pop();

            // The draw state uses this sprite's arrow quad and flipped texture coordinates, not
            // anything inherited from Sprite.
            dstate.vertexBuffer = arrowVertices;
            dstate.texCoordBuffer = texCoords;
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
        // Releasing the finger only frees the pointer. The aim set during the drag stays.
        pointerId = -1;
    }

    @Override
    public final void touchMove(int pointer, float x, float y) {
        // aimAngle is not normalized here, so it can leave [0, 360) until the next touchDown.
        float angle = MathUtil.atan2(y, x);
        screen.aimAngle = angle + angleOffset;
        screen.updateCueAim();
    }
}
