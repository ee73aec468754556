/*
 * Queues itself during render. When drawn through the fixed pipeline, it sets up front-face
 * culling, texturing and a single light. It then points the vertex, normal and texture-coordinate
 * arrays at the shared sphere buffers. The update, shader-path and release hooks do nothing.
 */
package com.ralnotia.pool.menu;

import javax.microedition.khronos.opengles.GL10;

final class LightingEnabler extends com.privalor.basket.Renderer {
    private TableScreen game;

    LightingEnabler(TableScreen game) {
        this.game = game;
    }

    @Override
    public final void update(long elapsed) {
    }

    @Override
    public final void render(com.privalor.basket.scene.DrawChain chain, com.privalor.basket.DrawQueue queue) {
        queue.add(this, null);
    }

    // Turns on culling, texturing and one light, then binds the shared sphere buffers.
    @Override
    public final void draw(com.privalor.basket.opengl.FixedPipeline gl, Object arg) {
        gl.glEnable(GL10.GL_CULL_FACE);
        // Clockwise winding is declared front-facing, and front faces are the ones culled, so only
        // counter-clockwise triangles are drawn.
        gl.glCullFace(GL10.GL_FRONT);
        gl.glFrontFace(GL10.GL_CW);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_LIGHT0);
        // Light 0 gets half-intensity grey ambient and full white diffuse.
        gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_AMBIENT, 0.5F, 0.5F, 0.5F, 1.0F);
        gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, 1.0F, 1.0F, 1.0F, 1.0F);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        // The colour array is switched off, so per-vertex colour is not read while these buffers
        // are bound.
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, com.ralnotia.pool.game.VertexBuffers.sphereTexCoords);
        // The normal pointer reuses the sphere vertex buffer, so each vertex position is also read
        // as its normal.
        gl.glNormalPointer(GL10.GL_FLOAT, 0, com.ralnotia.pool.game.VertexBuffers.sphereVertices);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, com.ralnotia.pool.game.VertexBuffers.sphereVertices);
    }

    @Override
    public final void drawWithShader(com.privalor.basket.opengl.ShaderPipeline state, Object arg) {
    }

    public final void release(Object arg) {
    }
}
