/*
 * Loads an image from a DataSource into a GL texture whose sides are rounded up to powers of two.
 * The constructor decodes only the bounds to find the real and padded sizes. load decodes the full
 * image onto a padded bitmap, uploads it, frees it and registers the texture with ResourceManager.
 * bind loads lazily through GlHolder.context. releaseTexture deletes the texture and removes it
 * from both manager lists.
 */
package com.privalor.basket.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.util.Log;

import com.privalor.basket.opengl.GlContext;
import com.privalor.basket.util.GlHolder;

import java.io.InputStream;

public final class Texture implements GlResource {
	private boolean queued;
	/**
	 * Static, so a change affects only textures loaded afterwards.
	 */
	public static int filter = GLES10.GL_NEAREST;
	private int width;
	private int height;
	private int paddedWidth;
	private int paddedHeight;

	private Bitmap bitmap; // will be recycled at load time
	private DataSource source;
	private int textureId = 0; // 0 -> not loaded

	public Texture(DataSource source) {
		this.source = source;
		BitmapFactory.Options bounds = new BitmapFactory.Options();

		// Reads only width and height; no pixels are decoded here.
		bounds.inJustDecodeBounds = true;
		InputStream stream = source.openStream();
		BitmapFactory.decodeStream(stream, null, bounds);
		try {
			stream.close();
		} catch (Exception e) {
		}

		this.width = bounds.outWidth;
		this.height = bounds.outHeight;
		paddedWidth = nextPowerOfTwo(width);
		paddedHeight = nextPowerOfTwo(height);
	}

	/**
	 * Example: 100 (binary 1100100) is cut down to 64, its highest bit. 64 is less than 100, so
	 * the result is 128. A power of two such as 64 comes back unchanged, and 0 gives 0.
	 */
	private static int nextPowerOfTwo(int v) {
		int ret = v;

		// clear low bits until only the highest one is left
		while ((ret & (ret - 1)) != 0) {
			ret = ret & (ret - 1);
		}

		if (ret < v)
			ret <<= 1;

		return ret;
	}

	/**
	 * Draws the decoded image at the top-left of a width-by-height ARGB_8888 bitmap. Returns null
	 * if the stream is null, decoding fails, or anything throws. The stream is closed on every
	 * path after the null check.
	 */
	private static Bitmap decodeBitmap(InputStream stream, int width, int height) {
		Bitmap padded = null;

		if (stream == null) {
			return padded;
		}

		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			Bitmap decoded = BitmapFactory.decodeStream( //
					stream, //
					new Rect(), //
					opt //
			);
			
			if( null == decoded ) return padded;
			
			padded = Bitmap.createBitmap( //
					width, //
					height, //
					Bitmap.Config.ARGB_8888 //
			);
			
			if (null == padded) {
				return padded;
			}else{
				Canvas canvas = new Canvas(padded);
				Paint paint = new Paint();
				paint.setDither(true);
				canvas.drawBitmap( //
						decoded, //
						0f, //
						0f, //
						paint //
						);
				canvas.save();
				decoded.recycle();
			}
			
			System.gc();

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Basket", "Texture.getBitmap() error, bad asset?");
			padded = null;
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}

		return padded;
	}

	@Override
	public final void load(GlContext gl) {
		// Runs only while no texture id is held, so a loaded texture is never uploaded twice.
		if (0 == textureId) {
			gl.glDeleteTexture(textureId);
			textureId = gl.glGenTexture();

			gl.glBindTexture(GLES10.GL_TEXTURE_2D, textureId);
			gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, filter);
			gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, filter);
			gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_REPEAT);
			gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_REPEAT);

			// The bitmap is normally null here and is decoded now.
			if (bitmap == null) {
				bitmap = decodeBitmap(source.openStream(), paddedWidth, paddedHeight);

				if (bitmap == null) {
					// On decode failure the texture leaves both manager lists and stays unloaded,
					// so loading ends instead of retrying.
					releaseTexture(gl);
					return;
				}
			}

			// Uploads the padded bitmap as mip level 0; the bitmap is then freed at once.
			GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
			bitmap = null;
			System.gc();

			ResourceManager.registerLoaded(this);
		}
	}

	@Override
	public final boolean isLoaded() {
		return textureId != 0;
	}

	@Override
	public final void unload() {
		// Only forgets the id; no GL call is made, so the next bind or load creates a new texture.
		textureId = 0;
	}

	public final void releaseTexture(GlContext gl) {
		// Also clears queued, so queueLoad can enqueue the texture again.
		queued = false;

		if (textureId != 0) {
			gl.glDeleteTexture(textureId);
			textureId = 0;
		}

		ResourceManager.removeFromQueue(this);
		ResourceManager.removeFromLoaded(this);
	}

	@Override
	public final void clearQueued() {
		queued = false;
	}

	public final int getPaddedWidth() {
		return paddedWidth;
	}

	public final int getPaddedHeight() {
		return paddedHeight;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	/**
	 * The share of the padded width the image covers: width 100 padded to 128 gives 0.78125.
	 */
	public final float getWidthRatio() {
		return (float) width / (float) paddedWidth;
	}

	public final float getHeightRatio() {
		return (float) height / (float) paddedHeight;
	}

	/**
	 * Queue texture for loading, which will be loaded when resource manager loading frame by frame.
	 */
	public final void queueLoad() {
		if (!queued) {
			ResourceManager.enqueue(this);
			queued = true;
		}
	}

	// load to GPU if not loaded yet, then bind
	public final void bind() {
		// Loads on first use if the texture has not been loaded through the queue.
		if (0 == textureId) {
			load(GlHolder.context);
		}

		GlHolder.context.glBindTexture(GLES10.GL_TEXTURE_2D, textureId);
	}
}
