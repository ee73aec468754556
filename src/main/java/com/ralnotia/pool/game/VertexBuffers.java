/*
 * Builds, once when the class loads, the position and texture arrays of a unit sphere that
 * fixed-function GL reads as vertex, normal and texcoord pointers. The patch loop calls put, which
 * appends to both buffers together, so vertex k's three floats and its two coordinates always
 * match; the buffers are then rewound for drawing.
 */
package com.ralnotia.pool.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A unit sphere about the origin as a list of triangles, shared by every lit ball. Each position
 * doubles as its normal. The triangles wind clockwise seen from outside, which is the side the
 * lighting setup keeps under the screen's flipped y.
 */
public final class VertexBuffers
{
	private static final int STACKS = 12;
	private static final int SLICES = 16;
	/**
	 * 12 stacks × 16 slices × 6 vertices gives 1152 vertices, so 3456 position floats and 2304
	 * texture floats.
	 */
	public static final int sphereVertexCount = STACKS * SLICES * 6;
	/** x, y, z of each vertex. */
	public static final FloatBuffer sphereVertices = allocate(sphereVertexCount * 3);
	/** u, v of each vertex. */
	public static final FloatBuffer sphereTexCoords = allocate(sphereVertexCount * 2);

	static
	{
		for (int i = 0; i < STACKS; i++)
			for (int j = 0; j < SLICES; j++)
			{
				// Two triangles per patch: (i,j) (i,j+1) (i+1,j) and (i+1,j) (i,j+1) (i+1,j+1).
				put(i, j);
				put(i, j + 1);
				put(i + 1, j);
				put(i + 1, j);
				put(i, j + 1);
				put(i + 1, j + 1);
			}
		// Relative puts left the position at the end; GL reads from the current position, so both
		// buffers go back to 0.
		sphereVertices.position(0);
		sphereTexCoords.position(0);
	}

	private static void put(int stack, int slice)
	{
		double polar = Math.PI * stack / STACKS;
		// Slice 16 gives azimuth 2π, the same point as slice 0 but with u = 1, so the texture
		// wraps without a jump.
		double azimuth = 2.0D * Math.PI * slice / SLICES;
		sphereVertices.put((float)(Math.sin(polar) * Math.cos(azimuth)));
		sphereVertices.put((float)(Math.sin(polar) * Math.sin(azimuth)));
		sphereVertices.put((float)Math.cos(polar));
		sphereTexCoords.put((float)slice / SLICES);
		sphereTexCoords.put((float)stack / STACKS);
	}

	private static FloatBuffer allocate(int floats)
	{
		// Four bytes a float, in native order, in a direct buffer that GL can read.
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
