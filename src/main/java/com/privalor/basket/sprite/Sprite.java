/*
 * A positioned, sized, rotated and tinted quad showing one texture region. Every setter stores its
 * field and calls commit; beforeDraw rebuilds the transform and colours only when syncVersion says
 * the state lags a commit. Direct writes to the public fields appear once something commits, which
 * update does each frame. The quad is a fixed unit square scaled by width and height, so texCoords
 * must keep the corner order of quadVertices.
 */
package com.privalor.basket.sprite;

import android.opengl.GLES10;
import com.privalor.basket.DrawState;
import com.privalor.basket.SpriteRenderer;
import com.privalor.basket.a.Texture;
import com.privalor.basket.a.TextureRegion;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.scene.DrawChain;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * A textured quad centred on its position. The size starts as the region's size; rotation is in
 * degrees. The draw state is refilled only after a commit, so changes made straight to the fields
 * need a commit (setters and update commit by themselves).
 */
public class Sprite extends SpriteRenderer {
	// unit quad around the centre, in the vertex order of Util.writeRect2D
	private static ByteBuffer quadVertices = Util.toBuffer(new float[] {
			-0.5f, -0.5f,
			-0.5f, 0.5f,
			0.5f, -0.5f,
			0.5f, 0.5f
	});

	public float x = 0.0f;
	public float y = 0.0f;
	public float width = 0.0f;
	public float height = 0.0f;
	public float rotation = 0.0f;

	public float red = 1.0f;
	public float green = 1.0f;
	public float blue = 1.0f;
	public float alpha = 1.0f;
	private float shade = 1.0f;

	protected TextureRegion region = null;
	/**
	 * Eight floats: u and v for each of the four corners, written by setRegion.
	 */
	protected ByteBuffer texCoords = Util.allocateFloats(4 * 2);

	public Sprite(TextureRegion region) {
		setRegion(region);
	}

	/**
	 * The whole texture; a null texture draws nothing.
	 */
	public Sprite(Texture texture) {
		setTexture(texture);
	}

	public void setRegion(TextureRegion region) {
		// Passing the current region again changes nothing and commits nothing, so a size set by
		// hand is kept.
		if (this.region != region) {
			this.region = region;
			if (region != null) {
				// Writes through a float view from position 0 of the byte buffer, in the corner
				// order of quadVertices.
				FloatBuffer floats = texCoords.asFloatBuffer();
				floats.put(region.getU1());
				floats.put(region.getV1());
				floats.put(region.getU1());
				floats.put(region.getV2());
				floats.put(region.getU2());
				floats.put(region.getV1());
				floats.put(region.getU2());
				floats.put(region.getV2());
				((Buffer) floats).position(0);

				// A new region resets the size to the region's own, dropping any earlier setSize
				// or setScale.
				width = region.getWidth();
				height = region.getHeight();
			}
			// Runs for null too, so the change reaches beforeDraw, which then skips the sprite.
			commit();
		}
	}

	public void setTexture(Texture texture) {
		if (texture == null) {
			setRegion(null);
		} else {
			// Builds a new region on each call, so setting the same texture twice still counts as
			// a change and resets the size.
			setRegion(new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight()));
		}
	}

	public Texture getTexture() {
		return region == null ? null : region.getTexture();
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		commit();
	}

	public void setX(float x) {
		this.x = x;
		commit();
	}

	public void setY(float y) {
		this.y = y;
		commit();
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		commit();
	}

	public void setWidth(float width) {
		this.width = width;
		commit();
	}

	public void setHeight(float height) {
		this.height = height;
		commit();
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Size becomes the region's size times scale.
	 */
	public void setScale(float scale) {
		// Without a region the size stays; otherwise a 64×32 region at scale 1.5 becomes 96×48.
		if (region != null) {
			setSize(region.getWidth() * scale, region.getHeight() * scale);
		}
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
		commit();
	}

	public void setColor(float red, float green, float blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		commit();
	}

	/**
	 * Brightness factor applied on top of the colour, e.g. a pressed look.
	 */
	public void setShade(float shade) {
		// shade multiplies only red, green and blue in beforeDraw and leaves alpha alone, so shade
		// 0.8 on white gives grey 0.8.
		this.shade = shade;
		commit();
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
		commit();
	}

	public float getAlpha() {
		return alpha;
	}

	@Override
	public void update(long frameTimeMillis) {
		// Commits every frame, so direct writes to x, y, width and the other public fields reach
		// the draw state.
		commit();
	}

	@Override
	protected boolean beforeDraw(DrawChain context, Object state) {
		// A sprite without a region, or not enabled, is not drawn.
		if (region == null || !isEnabled()) {
			return false;
		}

		DrawState dstate = (DrawState) state;

		// The state is refilled only after a commit.
		if (syncVersion(dstate)) {
			if (dstate.transform == null) dstate.transform = new Matrix();

			MatrixStack stack = context.getMatrixStack();
			stack.push();
			stack.top().translate(x, y);
			// Rotations within 0.01 degrees of zero skip the rotate call.
			if (rotation > 0.01f || rotation < -0.01f) {
				stack.top().rotate(rotation);
			}
			// Scaling the unit quad gives the size: 64×32 spans x ± 32 and y ± 16 around the
			// centre.
			stack.top().scale(width, height);
			stack.top().copyTo(dstate.transform);
			stack.pop();

			dstate.vertexBuffer = quadVertices;
			dstate.texCoordBuffer = texCoords;
			dstate.primitiveType = GLES10.GL_TRIANGLE_STRIP;
			dstate.material = region.getTexture();
			dstate.firstVertex = 0;
			dstate.vertexCount = 4;
			dstate.red = red * shade;
			dstate.green = green * shade;
			dstate.blue = blue * shade;
			dstate.alpha = alpha;
		}

		return true;
	}
}
