/*
 * Compiles and links a GL shader program from two DataSources, and records the location of each
 * named attribute. load runs only while programId is 0. It compiles both shaders, links them,
 * deletes the shader objects, fills attributeLocations in attributeNames order and registers with
 * ResourceManager. use throws until load has set a nonzero programId. unload and clearQueued let
 * ResourceManager reset the program, so it can be queued and loaded again.
 */
package com.privalor.basket.a;

import android.opengl.GLES20;

import com.privalor.basket.opengl.GlContext;
import com.privalor.basket.opengl.ShaderPipeline;

/**
 * GL program for shaders: linked from two sources, with attribute indices following the order of
 * attributeNames.
 */
public class GlProgram implements GlResource {
	/**
	 * Set by enqueue and cleared by clearQueued, so the program sits in the load queue at most
	 * once.
	 */
	private boolean queued;
	/**
	 * 0 means not loaded; isLoaded and use rely on this.
	 */
	protected int programId = 0;
	private DataSource vertexSource;
	private DataSource fragmentSource;
	private String[] attributeNames;
	private int[] attributeLocations;

	public GlProgram(DataSource vertexSource, DataSource fragmentSource,
			String[] attributeNames) {
		this.vertexSource = vertexSource;
		this.fragmentSource = fragmentSource;
		this.attributeNames = attributeNames;
		// One slot per name, filled by load.
		attributeLocations = new int[attributeNames.length];
	}

	/**
	 * Valid only after load; before that each slot holds 0.
	 */
	public final int getAttributeLocation(int index) {
		return attributeLocations[index];
	}

	public final void use(ShaderPipeline gl) {
		if (!isLoaded()) {
			throw new RuntimeException("must load before use!");
		}

		gl.glUseProgram(programId);
	}

	@Override
	public void load(GlContext gl) {
		// shaders need version 131072 or above
		if (programId != 0 || gl.getVersion() < 131072) {
			return;
		}

		// The cast is made only after the version check above.
		ShaderPipeline pipeline = (ShaderPipeline) gl;
		int vertexShader = pipeline.bglCompileShader( //
				GLES20.GL_VERTEX_SHADER, //
				vertexSource.readBytes() //
		);

		int fragmentShader = pipeline.bglCompileShader( //
				GLES20.GL_FRAGMENT_SHADER, //
				fragmentSource.readBytes() //
		);

		programId = pipeline.bglLinkProgram(vertexShader, fragmentShader);

		// The linked program no longer needs the separate shader objects.
		pipeline.glDeleteShader(vertexShader);
		pipeline.glDeleteShader(fragmentShader);

		for (int i = 0; i < attributeNames.length; i++) {
			pipeline.glBindAttribLocation(programId, i, attributeNames[i]);
		}

		// Location i belongs to attributeNames[i]; getAttributeLocation(i) returns it.
		for (int i = 0; i < attributeNames.length; i++) {
			attributeLocations[i] = pipeline.glGetAttribLocation(programId,
					attributeNames[i]);
		}

		// Registering lets ResourceManager.releaseAll reset programId later.
		ResourceManager.registerLoaded(this);
	}

	@Override
	public final boolean isLoaded() {
		return programId != 0;
	}

	@Override
	public final void unload() {
		// Only clears the id; no GL call is made.
		programId = 0;
	}

	@Override
	public final void clearQueued() {
		queued = false;
	}

	public final boolean isQueued() {
		return queued;
	}

	public final void enqueue() {
		if (!queued) {
			ResourceManager.enqueue(this);
			queued = true;
		}
	}
}
