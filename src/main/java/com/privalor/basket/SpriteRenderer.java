/*
 * Draws a sprite's DrawState through the fixed-function path (draw) or the shader path
 * (drawWithShader). Each path draws textured when the state has both a material and texture
 * coordinates, and flat-colored otherwise. Both paths load the state's transform, or the identity
 * matrix, and multiply RGB by alpha. Both then draw state.vertexCount 2D vertices starting at
 * state.firstVertex. The two shader programs are static, so every renderer shares them. A version
 * counter links renderer changes to per-state copies: syncVersion marks the renderer dirty and
 * reports staleness, and commit advances the version only after a sync.
 */
package com.privalor.basket;

import android.opengl.GLES10;
import android.opengl.GLES20;

import com.privalor.basket.a.StringSource;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.FixedPipeline;
import com.privalor.basket.opengl.ShaderPipeline;

public abstract class SpriteRenderer extends Renderer {
	/**
	 * Shared by every renderer; while it is true, syncVersion reports each state as changed.
	 */
	public static boolean viewChanged = false;
	/**
	 * Index 0 of the attribute names is a_Position and index 1 a_texcoord; drawWithShader reads
	 * their locations through getAttributeLocation.
	 */
	protected static ShaderProgram texturedProgram = new ShaderProgram(
			new StringSource(//
					  "precision mediump float;" //
							+ "uniform mat4 u_vmatrix;"
							+ "attribute vec4 a_Position;" //
							+ "attribute vec2 a_texcoord;" //
							+ "varying vec2 v_texcoord;" //
							+ "void main(){" //
							+ "\tgl_Position = u_vmatrix * a_Position;"//
							+ "\tv_texcoord = a_texcoord;"//
							+ "}"//
			),//

			new StringSource(//
					  "precision mediump float;" //
							+ "uniform sampler2D u_texture;" //
							+ "uniform vec4 u_Color;" //
							+ "varying vec2 v_texcoord;" //
							+ "void main(){" //
							+ "\tgl_FragColor = texture2D(u_texture, v_texcoord) * u_Color;"//
							+ "}"), //
			new String[] { //

			"a_Position", "a_texcoord" //
			}, true); //

	/**
	 * Has only the a_Position attribute at index 0, and colors every fragment with u_Color.
	 */
	private static ShaderProgram colorProgram = new ShaderProgram(//
			new StringSource(//
					  "precision mediump float;" //
					+ "uniform mat4 u_vmatrix;"
					+ "attribute vec4 a_Position;" //
					+ "void main(){" //
					+ "\tgl_Position = u_vmatrix * a_Position;"//
					+ "}"),//
			new StringSource(//
					  "precision mediump float;" 
					+ "uniform vec4 u_Color;" //
					+ "void main(){" //
					+ "\tgl_FragColor = u_Color;"//
					+ "}"),//
			new String[] { //
					"a_Position", //
			}, false//
	);

	private boolean visible = true;
	/**
	 * Compared with DrawState.version in syncVersion.
	 */
	private int version = 0; // incremented by commit()
	/**
	 * Set by syncVersion and cleared by commit, so the version only advances after a sync has
	 * happened.
	 */
	private boolean dirty = false;
	
	@Override
	protected Object createState() {
		// draw and drawWithShader cast their state argument to DrawState, so they need objects
		// made here.
		return new DrawState();
	}

	/**
	 * Returns true when the state's version is behind this renderer's, and copies the new version
	 * into it. While the static viewChanged or continuousRendering is true, it always returns
	 * true. It also marks this renderer dirty for the next commit.
	 */
	public final boolean syncVersion(DrawState state) {
		dirty = true;
		boolean changed = viewChanged || continuousRendering;

		// A state whose version is behind takes the current version, so the next call returns
		// false unless the renderer commits again.
		if (version != state.version) {
			changed = true;
			state.version = version;
		}

		return changed;

	}

	@Override
	public void draw(FixedPipeline gl, Object stateObject) {
		DrawState state = (DrawState) stateObject;

		if (state.transform != null) {
			// glLoadMatrixf replaces the current matrix rather than multiplying it.
			gl.glLoadMatrixf(state.transform.toArray());
		} else {
			gl.glLoadMatrixf(Matrix.IDENTITY.toArray());
		}

		gl.glEnableClientState(GLES10.GL_VERTEX_ARRAY);

		// bind texture and update texture coords
		if (state.material != null && state.texCoordBuffer != null) {
			gl.glEnable(GLES10.GL_TEXTURE_2D);
			gl.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			state.material.bind();
			gl.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, state.texCoordBuffer);
		} else {
			// unbind texture
			gl.glDisable(GLES10.GL_TEXTURE_2D);
			gl.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		}

		// With the color array off, the single glColor4f value applies to every vertex.
		gl.glDisableClientState(GLES10.GL_COLOR_ARRAY);
		// Premultiplied alpha: red 1 with alpha 0.5 gives color (0.5, g*0.5, b*0.5, 0.5).
		gl.glColor4f(//
				state.red * state.alpha, //
				state.green * state.alpha, //
				state.blue * state.alpha, //
				state.alpha//
		);

		// bind new vertices
		gl.glVertexPointer(2, GLES10.GL_FLOAT, 0, state.vertexBuffer);
		gl.glDrawArrays(state.primitiveType, state.firstVertex, state.vertexCount);
	}

	/**
	 * Queuing registers the programs with ResourceManager; loading them here makes them usable in
	 * this same frame. On a context below version 131072 load leaves them unlinked, and use then
	 * throws.
	 */
	protected void loadShaders(ShaderPipeline gl) {
		if (!texturedProgram.isQueued()) {
			texturedProgram.enqueue();
		}

		if (!texturedProgram.isLoaded()) {
			texturedProgram.load(gl);
		}

		if (!colorProgram.isQueued()) {
			colorProgram.enqueue();
		}

		if (!colorProgram.isLoaded()) {
			colorProgram.load(gl);
		}
	}

	@Override
	public void drawWithShader(ShaderPipeline gl, Object stateObject) {
		DrawState state = (DrawState) stateObject;

		loadShaders(gl);

		ShaderProgram program;

		if (state.material != null && state.texCoordBuffer != null) {
			program = texturedProgram;
			program.use(gl);

			// Attribute index 1 is a_texcoord; each coordinate has two floats.
			gl.glEnableVertexAttribArray(program.getAttributeLocation(1));
			gl.glVertexAttribPointer(program.getAttributeLocation(1), 2,
					GLES20.GL_FLOAT, false, 0, state.texCoordBuffer);
			program.setTexture(state.material);
		} else {
			program = colorProgram;
			program.use(gl);
			// Turns off the textured program's texcoord slot so its array does not stay enabled.
			gl.glDisableVertexAttribArray(texturedProgram.getAttributeLocation(1));
		}

		if (state.transform != null) {
			program.setMatrix(state.transform);
		} else {
			program.setMatrix(Matrix.IDENTITY);
		}

		// Same premultiplied color as in draw.
		program.setColor(state.red * state.alpha, //
				state.green * state.alpha, //
				state.blue * state.alpha, //
				state.alpha);

		// Attribute index 0 is a_Position in both programs.
		gl.glEnableVertexAttribArray(program.getAttributeLocation(0));
		gl.glVertexAttribPointer(program.getAttributeLocation(0), 2,
				GLES20.GL_FLOAT, false, 0, state.vertexBuffer);

		gl.glDrawArrays(state.primitiveType, state.firstVertex, state.vertexCount);
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Returns the same flag as isVisible.
	 */
	public final boolean isEnabled() {
		return visible;
	}

	/**
	 * Example: version 3 plus a syncVersion call gives 4. A state still at 3 then syncs to 4 and
	 * reports true. A second commit with no sync in between leaves 4.
	 */
	public final void commit() {
		if (dirty) {
			version++;
			dirty = false;
		}
	}
}
