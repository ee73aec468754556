/*
 * Adds the uniform locations that sprite shaders share to GlProgram. load looks them up once the
 * program is linked, and the setters write to them. Because glUniform calls act on the program
 * currently in use, the setters only reach this program while it is bound. A location stays -1
 * when the program did not load or the uniform is absent, and GL ignores uniform writes to
 * location -1.
 */
package com.privalor.basket;

import android.opengl.GLES20;

import com.privalor.basket.a.DataSource;
import com.privalor.basket.a.GlProgram;
import com.privalor.basket.a.Texture;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GlContext;

/**
 * A GlProgram with the uniforms the sprite shaders share: u_vmatrix, u_Color and, for a textured
 * program, u_texture.
 */
public class ShaderProgram extends GlProgram {
	private final boolean textured;
	private int matrixLocation = -1;
	private int colorLocation = -1;
	private int textureLocation = -1;

	public ShaderProgram(DataSource vertexSource, DataSource fragmentSource,
			String[] attributeNames, boolean textured) {
		super(vertexSource, fragmentSource, attributeNames);
		this.textured = textured;
	}

	@Override
	public void load(GlContext gl) {
		super.load(gl);

		// Locations are only looked up for a program that actually loaded; otherwise all three
		// stay at -1.
		if (isLoaded()) {
			matrixLocation = GLES20.glGetUniformLocation(programId, "u_vmatrix");
			colorLocation = GLES20.glGetUniformLocation(programId, "u_Color");

			// Untextured programs never look up u_texture, so setTexture on them writes to
			// location -1.
			if (textured) {
				textureLocation = GLES20.glGetUniformLocation(programId, "u_texture");
			}
		}
	}

	/**
	 * Binds the texture on unit 0, loading it first if needed.
	 */
	public void setTexture(Texture texture) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		texture.bind();
		// The sampler is given unit 0, matching the unit made active above.
		GLES20.glUniform1i(textureLocation, 0);
	}

	public void setMatrix(Matrix matrix) {
		// toArray is column-major, so the matrix goes in without transposing.
		GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix.toArray(), 0);
	}

	public void setColor(float red, float green, float blue, float alpha) {
		GLES20.glUniform4f(colorLocation, red, green, blue, alpha);
	}
}
