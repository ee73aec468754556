/*
 * Draws one pocketed ball in a player's row: beforeDraw turns the row's current matrix, moved by
 * offsetX and scaled by radius, into the ball's DrawState, and draw renders the sphere through it.
 * fill and drawSphere are shared with the table, which draws its balls the same way.
 */
package com.ralnotia.pool.physics;

import com.privalor.basket.DrawState;
import com.privalor.basket.a.Texture;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.FixedPipeline;
import com.privalor.basket.scene.DrawChain;
import com.privalor.basket.SpriteRenderer;
import com.privalor.basket.util.Util;
import com.ralnotia.pool.game.VertexBuffers;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A pocketed ball in a player's row, drawn as a lit sphere; the row's lighting node has bound the
 * sphere buffers before it. Screen units.
 */
public final class PocketedBall extends SpriteRenderer
{
	/** A square of two units about the origin and its texture corners, for GL ES 2. */
	private static final ByteBuffer FLAT_VERTICES = Util.toBuffer(new float[] { -1.0F, -1.0F, -1.0F, 1.0F, 1.0F, -1.0F, 1.0F, 1.0F });
	/**
	 * Four corners for a triangle strip, in the same order as FLAT_VERTICES.
	 */
	private static final ByteBuffer FLAT_TEXCOORDS = Util.toBuffer(new float[] { 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F });
	public float radius;
	/** Distance from the row's start. */
	public float offsetX;
	private final Texture texture;

	public PocketedBall(Texture texture)
	{
		this.texture = texture;
	}

	@Override
	protected final boolean beforeDraw(DrawChain chain, Object o)
	{
		// The transform is created on first use and then reused each frame.
		DrawState state = (DrawState)o;
		if (state.transform == null)
			state.transform = new Matrix();
		// Push and pop keep the row's own matrix unchanged for the balls after this one.
		chain.getMatrixStack().push();
		chain.getMatrixStack().top().translate(this.offsetX, 0.0F);
		chain.getMatrixStack().top().scale(this.radius, this.radius);
		chain.getMatrixStack().top().copyTo(state.transform);
		chain.getMatrixStack().pop();
		fill(state, this.texture);
		return true;
	}

	@Override
	public final void draw(FixedPipeline gl, Object o)
	{
		drawSphere(gl, (DrawState)o);
	}

	/** Sets a ball's state for GL ES 2, which draws the texture flat. */
	static void fill(DrawState state, Texture texture)
	{
		// The flat square is what the state holds; the sphere drawing in drawSphere reads only the
		// transform and the material.
		state.material = texture;
		state.vertexBuffer = FLAT_VERTICES;
		state.texCoordBuffer = FLAT_TEXCOORDS;
		state.primitiveType = GL10.GL_TRIANGLE_STRIP;
		state.firstVertex = 0;
		state.vertexCount = 4;
	}

	/** Draws the unit sphere through the state's transform, with its depth scaled like its width. */
	static void drawSphere(FixedPipeline gl, DrawState state)
	{
		float[] m = state.transform.toArray();
		// scale(r, r) scales only x and y, leaving z at 1, so the sphere would look flat to the
		// lighting; element 10 is the z scale, set to the x scale's size, so a radius 20 ball is
		// 20 deep too.
		m[10] = Math.abs(m[0]);
		gl.glLoadMatrixf(m);
		// The scaled matrix also scales the normals, so GL must renormalize them before lighting.
		gl.glEnable(GL10.GL_NORMALIZE);
		state.material.bind();
		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, VertexBuffers.sphereVertexCount);
		gl.glDisable(GL10.GL_NORMALIZE);
	}

}
