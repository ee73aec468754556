/*
 * Draws a line whose texture scrolls along its length over time, 1.5 pixels wide. update advances
 * a phase that cycles through the unit interval. beforeDraw writes texture coordinates shifted by
 * that phase into the draw state. draw and drawWithShader widen the GL line only around the
 * parent's draw call.
 */
package com.ralnotia.pool.widget;

import com.privalor.basket.DrawState;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.opengl.FixedPipeline;
import com.privalor.basket.opengl.ShaderPipeline;
import com.privalor.basket.scene.DrawChain;
import com.privalor.basket.sprite.LineRenderer;
import com.privalor.basket.a.Texture;
import com.privalor.basket.util.Util;

public final class AimLine extends LineRenderer {

    private Texture material;
    private float phase = 0.0f;

    public AimLine(Texture material) {
        this.material = material;
    }

    @Override
    public final void update(long frameTimeMillis) {
        // The phase moves by elapsed seconds. A 16 ms frame adds 0.016, and a phase of 1.01 wraps
        // to 0.01.
        phase += frameTimeMillis * 0.001f;
        if (phase > 1.0f) phase -= 1.0f;
    }

    @Override
    public final void draw(FixedPipeline gl, Object state) {
        // The width is set just for this line and then put back to 1.0, so later lines do not draw
        // at 1.5.
        gl.glLineWidth(1.5f);
        super.draw(gl, state);
        gl.glLineWidth(1.0f);
    }

    @Override
    public final void drawWithShader(ShaderPipeline gl, Object state) {
        gl.glLineWidth(1.5f);
        super.drawWithShader(gl, state);
        gl.glLineWidth(1.0f);
    }

    @Override
    protected final boolean beforeDraw(DrawChain context, Object state) {
        if (super.beforeDraw(context, state)) {
            DrawState dstate = (DrawState) state;
            dstate.material = material;
            // The buffer is allocated once per draw state and then reused. It holds two 2D texture
            // coordinates, one for each end of the line.
            if (dstate.texCoordBuffer == null) dstate.texCoordBuffer = Util.allocateFloats(2 * 2);
            // The u coordinate runs from -phase to length/8 - phase, so the texture spans 8 line
            // units per unit of u. A line from (0,0) to (30,40) is 50 long and ends at u = 6.25 -
            // phase. v stays at 0.5.
            float dx = endX - startX;
            float dy = endY - startY;
            // texture scrolls along the line by the current phase
            Util.writeLine2D(dstate.texCoordBuffer, 0,
                    -phase, 0.5f,
                    MathUtil.sqrt(dx * dx + dy * dy) * 0.125f - phase, 0.5f);
            return true;
        } else {
            return false;
        }
    }
}
