/*
 * Draws one segment between the stored end points in the current transform; beforeDraw fills the
 * draw state on every draw and returns false to skip a hidden line.
 */
package com.privalor.basket.sprite;

import android.opengl.GLES10;
import com.privalor.basket.DrawState;
import com.privalor.basket.SpriteRenderer;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.scene.DrawChain;
import com.privalor.basket.util.Util;

/**
 * A white line between two end points, drawn untextured unless a subclass sets a texture in
 * beforeDraw.
 */
public class LineRenderer extends SpriteRenderer {
	protected float startX;
	protected float startY;
	protected float endX;
	protected float endY;

	public void setEndpoints(float startX, float startY, float endX, float endY) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}

	@Override
	protected boolean beforeDraw(DrawChain context, Object state) {
		if (!isVisible()) {
			return false;
		}

		DrawState dstate = (DrawState) state;
		if (dstate.transform == null) dstate.transform = new Matrix();
		// Copies the current top at draw time, so the line follows whatever transform its parents
		// pushed.
		context.getMatrixStack().top().copyTo(dstate.transform);

		// 2 points × 2 floats, allocated once per draw state
		if (dstate.vertexBuffer == null) dstate.vertexBuffer = Util.allocateFloats(2 * 2);
		// The buffer is rewritten in place each draw, so setEndpoints shows on the next draw
		// without any commit.
		Util.writeLine2D(dstate.vertexBuffer, 0, startX, startY, endX, endY);

		dstate.primitiveType = GLES10.GL_LINES;
		dstate.firstVertex = 0;
		dstate.vertexCount = 2;
		// Colour is reset to opaque white every draw, so a colour put on the state elsewhere does
		// not last.
		dstate.red = 1.0f;
		dstate.green = 1.0f;
		dstate.blue = 1.0f;
		dstate.alpha = 1.0f;

		return true;
	}
}
