/*
 * Queues itself during render. When drawn through the fixed pipeline, it turns off the normal
 * array, lighting and face culling. The update, shader-path and release hooks do nothing.
 */
package com.ralnotia.pool.menu;

import javax.microedition.khronos.opengles.GL10;

final class LightingDisabler extends com.privalor.basket.Renderer {
    private TableScreen game;

    LightingDisabler(TableScreen game) {
        this.game = game;
    }

    @Override
    public final void update(long elapsed) {
    }

    @Override
    public final void render(com.privalor.basket.scene.DrawChain chain, com.privalor.basket.DrawQueue queue) {
        // Queuing itself with a null argument makes draw run at this renderer's place in the draw
        // order, turning off three states that LightingEnabler turns on.
        queue.add(this, null);
    }

    @Override
    public final void draw(com.privalor.basket.opengl.FixedPipeline gl, Object arg) {
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_CULL_FACE);
    }

    @Override
    public final void drawWithShader(com.privalor.basket.opengl.ShaderPipeline state, Object arg) {
    }

    public final void release(Object arg) {
    }
}
