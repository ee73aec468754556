/*
 * Keeps a fixed pool of particles that share one texture. obtain hands out the next free slot,
 * update ages and moves the live ones and swaps dead ones out of the live range, and render queues
 * one textured quad per live particle. Every particle and draw state is made in the constructor,
 * so a frame allocates nothing beyond a draw state's first matrix. Live particles are always the
 * front of the array, so all three walk only particles[0..count-1].
 */
package com.privalor.basket.particle;

import android.opengl.GLES10;
import com.privalor.basket.DrawQueue;
import com.privalor.basket.DrawState;
import com.privalor.basket.SpriteRenderer;
import com.privalor.basket.a.Texture;
import com.privalor.basket.a.TextureRegion;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.scene.DrawChain;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

/**
 * A fixed pool of particles that share one texture. Each update moves the live ones, turns them
 * with their horizontal speed and takes the elapsed time off their life; they fade out over their
 * last half second and are freed when it runs out. Nothing is updated or drawn while active is
 * false.
 */
public final class StaticImageParticle extends SpriteRenderer {
	/**
	 * One unit quad centred on the origin, shared by every particle and scaled per particle in
	 * render; its corner order matches texCoords for a triangle strip.
	 */
	private static ByteBuffer quadVertices = Util.toBuffer(new float[] {
			-0.5f, -0.5f,
			-0.5f, 0.5f,
			0.5f, -0.5f,
			0.5f, 0.5f
	});

	public boolean active = false;

	private Texture texture;
	private ByteBuffer texCoords;
	private Particle[] particles;
	private DrawState[] states;
	// live particles are particles[0 .. count-1]
	private int count = 0;

	public StaticImageParticle(int maxParticles, Texture texture) {
		this.texture = texture;
		TextureRegion whole = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		// Corner texture coordinates in the same order as quadVertices, so each quad shows the
		// whole texture.
		texCoords = Util.toBuffer(new float[] {
				whole.getU1(), whole.getV1(),
				whole.getU1(), whole.getV2(),
				whole.getU2(), whole.getV1(),
				whole.getU2(), whole.getV2()
		});

		particles = new Particle[maxParticles];
		states = new DrawState[maxParticles];
		for (int i = 0; i < maxParticles; i++) {
			particles[i] = new Particle();
			states[i] = new DrawState();
		}
	}

	/**
	 * A free particle, now live, or null when all are in use. The caller sets its fields.
	 */
	public Particle obtain() {
		// count reaching the pool size means every slot is live; otherwise the slot at count joins
		// the live range and keeps whatever fields its last use left.
		if (count == particles.length) {
			return null;
		}

		return particles[count++];
	}

	public void clear() {
		// Ends every particle at once; the objects stay in the pool for obtain to reuse.
		count = 0;
	}

	@Override
	public void update(long frameTimeMillis) {
		if (!active) {
			return;
		}

		// Life is in seconds, so a 16 ms frame takes 0.016 off; movement below is per update call
		// and is not scaled by the frame time.
		float seconds = frameTimeMillis * 0.001f;
		int i = 0;
		while (i < count) {
			Particle p = particles[i];
			p.life -= seconds;

			if (p.life <= 0.0f) {
				// swap the dead one to the end of the live part
				count--;
				// i is not advanced, so the particle just swapped in from the end, not yet aged
				// this frame, is handled next and each live particle is aged exactly once per
				// update.
				particles[i] = particles[count];
				particles[count] = p;
			} else {
				p.x += p.velocityX;
				p.y += p.velocityY;
				p.rotation += p.velocityX;
				i++;
			}
		}
	}

	@Override
	public void render(DrawChain chain, DrawQueue queue) {
		if (!active || !isVisible()) {
			return;
		}

		MatrixStack stack = chain.getMatrixStack();
		for (int i = 0; i < count; i++) {
			Particle p = particles[i];
			// Draw states belong to slots, not particles, so slot i's state is refilled from
			// whichever particle sits there now.
			DrawState dstate = states[i];
			if (dstate.transform == null) dstate.transform = new Matrix();

			stack.push();
			stack.top().translate(p.x, p.y);
			stack.top().rotate(p.rotation);
			stack.top().scale(p.width * p.scale, p.height * p.scale);
			stack.top().copyTo(dstate.transform);
			stack.pop();

			dstate.vertexBuffer = quadVertices;
			dstate.texCoordBuffer = texCoords;
			dstate.material = texture;
			dstate.primitiveType = GLES10.GL_TRIANGLE_STRIP;
			dstate.firstVertex = 0;
			dstate.vertexCount = 4;
			dstate.red = p.red;
			dstate.green = p.green;
			dstate.blue = p.blue;
			// Fades linearly over the last half second: at life 0.25 the alpha is half of p.alpha.
			dstate.alpha = p.life < 0.5f ? p.alpha * p.life * 2.0f : p.alpha;

			queue.add(this, dstate);
		}
	}
}
