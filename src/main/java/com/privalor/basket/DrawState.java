/*
 * Per-renderer drawing data that a renderer's beforeDraw fills and that its draw methods read back
 * each frame.
 */
package com.privalor.basket;

import com.privalor.basket.a.Texture;
import com.privalor.basket.math.Matrix;

import java.nio.ByteBuffer;

/**
 * What one renderer draws in one frame. Filled in beforeDraw and read by draw / drawWithShader.
 */
public class DrawState {
	// -1 so the first syncVersion of a new state always fills it
	public int version = -1;
	public Matrix transform;
	public Texture material;
	public ByteBuffer texCoordBuffer;
	public ByteBuffer vertexBuffer;
	public int primitiveType;
	public int firstVertex;
	public int vertexCount;
	/**
	 * Colour starts as opaque white, so a state nobody tints draws unchanged.
	 */
	public float red = 1.0f;
	public float green = 1.0f;
	public float blue = 1.0f;
	public float alpha = 1.0f;
}
