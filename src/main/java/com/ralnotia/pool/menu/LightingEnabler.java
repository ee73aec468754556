package com.ralnotia.pool.menu;

final class LightingEnabler extends com.privalor.basket.Renderer {
    private TableScreen game;

    LightingEnabler(TableScreen game) {
        this.game = game;
    }

    @Override
    public final void update(long elapsed) {
    }

    /**
     * Queues itself with no argument, so the GL state changes run at this node's place in the
     * render queue.
     */
    @Override
    public final void render(com.privalor.basket.scene.DrawChain chain, com.privalor.basket.DrawQueue queue) {
        queue.add(this, null);
    }

    // Turns on culling, texturing and one light, then binds the shared sphere buffers.
    @Override
    public final void draw(com.privalor.basket.opengl.FixedPipeline gl, Object arg) {
        gl.glEnable(2884);
        gl.glCullFace(1028);
        gl.glFrontFace(2304);
        gl.glEnableClientState(32884);
        gl.glEnable(3553);
        gl.glEnableClientState(32888);
        gl.glEnable(2896);
        gl.glEnable(16384);
        // Light 0 gets half-grey ambient and full white diffuse colour.
        gl.glLightf4(16384, 4608, 0.5F, 0.5F, 0.5F, 1.0F);
        gl.glLightf4(16384, 4609, 1.0F, 1.0F, 1.0F, 1.0F);
        gl.glEnableClientState(32885);
        // The colour array is turned off, so no per-vertex colours are read.
        gl.glDisableClientState(32886);
        gl.glTexCoordPointer(2, 5126, 0, com.ralnotia.pool.game.VertexBuffers.sphereTexCoords);
        // Normals read the position buffer, so each sphere vertex's position doubles as its
        // normal.
        gl.glNormalPointer(5126, 0, com.ralnotia.pool.game.VertexBuffers.sphereVertices);
        gl.glVertexPointer(3, 5126, 0, com.ralnotia.pool.game.VertexBuffers.sphereVertices);
    }

    @Override
    public final void drawWithShader(com.privalor.basket.opengl.ShaderPipeline state, Object arg) {
    }

    public final void release(Object arg) {
    }
}
