/*
 * Renders a string from a BitmapFont as a batch of textured quads. setText lays out one quad per
 * character into vertex and texture-coordinate buffers and measures the text. beforeDraw puts the
 * transform, including the alignment shift, and those buffers into the draw state. draw and
 * drawWithShader issue indexed triangle strips with a shared index buffer sized for 32 quads,
 * splitting longer text into several calls. setText must run before the label draws, because
 * beforeDraw hands its buffers over unchecked.
 */
package com.ralnotia.pool.widget;

import com.privalor.basket.DrawState;
import com.privalor.basket.ShaderProgram;
import com.privalor.basket.SpriteRenderer;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.FixedPipeline;
import com.privalor.basket.opengl.ShaderPipeline;
import com.privalor.basket.scene.DrawChain;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class TextLabel extends SpriteRenderer {

    // indices for up to 32 glyph rects per draw call
    private static ByteBuffer indexBuffer = ByteBuffer.allocateDirect(192);

    static {
        // The 192 bytes hold 32 quads at 6 unsigned-byte indices each. 32 quads use 128 vertices,
        // which fits within a byte index.
        indexBuffer.order(ByteOrder.nativeOrder());
        Util.writeRectsIndexBuffer(indexBuffer, 32);
    }

    private BitmapFont font;
    private ByteBuffer vertexBuffer = null;
    private ByteBuffer texCoordBuffer = null;
    private float textWidth = 0.0f;
    private float textHeight = 0.0f;

    // 1: centered, 2: right aligned, 5: centered horizontally and vertically
    public int alignment = 0;
    /**
     * Added between glyphs but not before the first one. Three glyphs of width 16 with spacing 2
     * measure 52.
     */
    public float letterSpacing = 0.0f;

    /**
     * -1 until the first setText. 0 means empty text, which suppresses drawing.
     */
    private int length = -1;

    public float x = 0.0f;
    public float y = 0.0f;

    private float rotation = 0.0f;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    private float red = 1.0f;
    private float green = 1.0f;
    private float blue = 1.0f;
    public float alpha = 1.0f;

    public TextLabel(BitmapFont font) {
        this.font = font;
    }

    @Override
    public final void draw(FixedPipeline gl, Object state) {
        DrawState dstate = (DrawState) state;

        // bind texture
        dstate.material.bind();

        // nearest filtering for the glyph texture
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        // Nearest filtering is set on each draw, on whatever texture was just bound, so glyph
        // pixels are not blended.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

        gl.glLoadMatrixf(dstate.transform.toArray());

        // vertex array, texturing and tex coord array
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Texturing and both client arrays are enabled here for each draw.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Colour is multiplied by alpha. White at alpha 0.5 becomes (0.5, 0.5, 0.5, 0.5).
        gl.glColor4f(dstate.red * dstate.alpha, dstate.green * dstate.alpha, dstate.blue * dstate.alpha, dstate.alpha);

        // no per-vertex colors
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

        // draw in batches of 32 glyph rects
        int fullBatches = dstate.vertexCount / 32;
        // vertexCount holds the character count, so a batch is 32 characters. 70 characters give 2
        // full batches and 6 left over.
        int remaining = dstate.vertexCount % 32;
        int i;
        for (i = 0; i < fullBatches; i++) {
            // The offset is 32 quads × 4 vertices × 2 floats × 4 bytes = 1024 bytes per batch.
            // Batch i starts at i × 1024.
            gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, dstate.vertexBuffer, i * 32 * 4 * 2 * 32 / 8);
            gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, dstate.texCoordBuffer, i * 32 * 4 * 2 * 32 / 8);
            // Moving the pointers lets the same index buffer, which always indexes vertices 0 to
            // 127, serve every batch.
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 192, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }

        // draw remaining rects
        if (remaining > 0) {
            gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, dstate.vertexBuffer, i * 32 * 4 * 2 * 32 / 8);
            gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, dstate.texCoordBuffer, i * 32 * 4 * 2 * 32 / 8);
            // 6 indices per remaining quad, so 6 leftover characters draw 36 indices.
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, remaining * 6, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
    }

    @Override
    public final void drawWithShader(ShaderPipeline gl, Object state) {
        DrawState dstate = (DrawState) state;

        // load shaders and activate the textured program
        loadShaders(gl);
        // texturedProgram must be prepared by loadShaders before it is used.
        ShaderProgram program = texturedProgram;
        program.use(gl);

        program.setTexture(dstate.material);

        // A draw state without a transform falls back to the identity.
        if (dstate.transform != null) {
            program.setMatrix(dstate.transform);
        } else {
            program.setMatrix(Matrix.IDENTITY);
        }

        program.setColor(dstate.red * dstate.alpha, dstate.green * dstate.alpha, dstate.blue * dstate.alpha, dstate.alpha);

        // draw in batches of 32 glyph rects
        int fullBatches = dstate.vertexCount / 32;
        int remaining = dstate.vertexCount % 32;

        // enable vertex and tex coord attributes
        gl.glEnableVertexAttribArray(program.getAttributeLocation(0));
        // Attribute 0 receives positions and attribute 1 receives texture coordinates, as the
        // pointers below show.
        gl.glEnableVertexAttribArray(program.getAttributeLocation(1));

        int i;
        for (i = 0; i < fullBatches; i++) {
            // This uses the same 1024-byte batch stride as the fixed-function path.
            int offset = i * 32 * 4 * 2 * 32 / 8;
            gl.glVertexAttribPointerV(program.getAttributeLocation(0), 2, GL10.GL_FLOAT, false, 0, dstate.vertexBuffer, offset);
            gl.glVertexAttribPointerV(program.getAttributeLocation(1), 2, GL10.GL_FLOAT, false, 0, dstate.texCoordBuffer, offset);
            // Each full batch draws all 192 indices.
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 192, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
        if (remaining > 0) {
            // Here i equals fullBatches, so the remainder starts right after the last full batch.
            int offset = i * 32 * 4 * 2 * 32 / 8;
            gl.glVertexAttribPointerV(program.getAttributeLocation(0), 2, GL10.GL_FLOAT, false, 0, dstate.vertexBuffer, offset);
            gl.glVertexAttribPointerV(program.getAttributeLocation(1), 2, GL10.GL_FLOAT, false, 0, dstate.texCoordBuffer, offset);
            // Only the indices for the leftover quads are drawn.
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, remaining * 6, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
    }

    @Override
    protected final boolean beforeDraw(DrawChain context, Object state) {
        // A hidden label or empty text queues nothing.
        if(isVisible() && length != 0) {
            // push transform
            MatrixStack stack = context.getMatrixStack();
            stack.push();

            // apply transform
            stack.top().translate(x, y);
            // Translate, rotate and scale come before the alignment shift, so the shift is in
            // unscaled text units. With textWidth 100, scaleX 2 and right alignment, the text ends
            // at x after a 200-unit scaled shift.
            stack.top().rotate(rotation);
            stack.top().scale(scaleX, scaleY);

            // Any other value leaves the text starting at x.
            switch (alignment) {
                case 1:
                    stack.top().translate(-textWidth * 0.5f, 0.0f);
                    break;
                case 2:
                    stack.top().translate(-textWidth, 0.0f);
                    break;
                case 5:
                    // Quads run from y = 0 to textHeight, so half the height centres them
                    // vertically.
                    stack.top().translate(-textWidth * 0.5f, -textHeight * 0.5f);
                default:
                    break;
            }

            // assign to dstate
            DrawState dstate = (DrawState) state;
            // The matrix is allocated once per draw state and then overwritten.
            if (dstate.transform == null) dstate.transform = new Matrix();

            // store current matrix as draw transform
            stack.top().copyTo(dstate.transform);

            // fill draw state
            dstate.vertexBuffer = vertexBuffer;
            // These are the label's own buffers, refilled by setText, so text changes show without
            // a new draw state.
            dstate.texCoordBuffer = texCoordBuffer;
            dstate.red = red;
            dstate.green = green;
            dstate.blue = blue;
            dstate.alpha = alpha;

            dstate.material = font.getTexture();
            // This is the character count, not the vertex count. draw divides it by 32 into quad
            // batches.
            dstate.vertexCount = length;

            // pop transform
            context.getMatrixStack().pop();


            // The stack is popped only after the matrix has been copied, so the push and pop stay
            // balanced.
            return true;
        } else {
            return false;
        }
    }

    public final void setText(CharSequence text) {
        // Buffers are reallocated only when the new text is longer than the previous one. Shorter
        // text reuses them.
        if (vertexBuffer == null || length < text.length()) {
            // Each character takes 4 vertices × 2 floats, so "01/30" needs 40 floats.
            vertexBuffer = Util.allocateFloats((1 << 2) * 2 * text.length());
            texCoordBuffer = Util.allocateFloats((1 << 2) * 2 * text.length());
        }

        // textHeight restarts at zero and grows to the tallest glyph found.
        length = text.length();
        textHeight = 0.0f;
        float penX = 0.0f;

        for (int i = 0; i < length; ++i) {

            // Spacing comes before each glyph except the first.
            if (i > 0)
                penX += letterSpacing;

            int index = font.indexOf(text.charAt(i));
            if (index < 0) {
                // An unknown character gets a degenerate all-zero quad and does not advance the
                // pen.
                Util.writeRect2D(texCoordBuffer, i * (1 << 2) * 2, 0.0f, 0.0f, 0.0f, 0.0f);
                Util.writeRect2D(vertexBuffer, i * (1 << 2) * 2, 0.0f, 0.0f, 0.0f, 0.0f);
                continue;
            }

            // copy texture coordinate buffer
            float charWidth = font.getCellWidth();
            float charHeight = font.getCellHeight();
            // This copies the glyph's 8 precomputed texture coordinates into this character's
            // slot.
            Util.copyFloatBuffer(texCoordBuffer, i * (1 << 2) * 2, font.getGlyph(index), 0, (1 << 2) * 2);

            // write vertex buffer
            Util.writeRect2D(vertexBuffer, i * (1 << 2) * 2, penX, 0.0f, charWidth, charHeight);

            // Every glyph advances by the cell width. The final pen position becomes textWidth,
            // and textHeight stays 0 if no character was found.
            penX += charWidth;
            if (textHeight < charHeight)
                textHeight = charHeight;
        }

        // calc text width
        textWidth = penX;
    }
}
