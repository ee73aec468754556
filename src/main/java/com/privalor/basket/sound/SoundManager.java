/*
 * Holds one SoundPool and sixteen slots mapping game slot numbers to pool ids. init must run
 * before prepare or loadSound, which use the pool directly, while play, pause and resume do
 * nothing before init. prepare unloads the old set before a new set is loaded, and the two
 * switches are plain flags.
 */
package com.privalor.basket.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The sound service: short effects are loaded into numbered slots of one SoundPool and played by
 * slot. The sound switch gates every effect; the music switch is kept for the settings page and
 * the saved preferences.
 */
public final class SoundManager {
	private static final int SLOTS = 16;

	private static boolean soundEnabled = true;
	private static boolean musicEnabled = false;

	private static SoundPool pool;
	// pool sound id per slot, 0 for an empty slot
	private static int[] soundIds = new int[SLOTS];

	/**
	 * Makes the pool; a pool left from an earlier start is released first.
	 */
	public static void init(Context context) {
		if (pool != null) {
			pool.release();
		}

		// At most four effects sound at once, on the music stream.
		pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Empties every slot, so the sounds loaded next are the only ones.
	 */
	public static void prepare() {
		for (int i = 0; i < SLOTS; i++) {
			if (soundIds[i] != 0) {
				pool.unload(soundIds[i]);
				soundIds[i] = 0;
			}
		}
	}

	public static void loadSound(int slot, Context context, int rawResId) {
		// SoundPool loads asynchronously, so an effect played right after loading may not sound
		// yet; loading into a used slot overwrites its id without unloading the old sound.
		soundIds[slot] = pool.load(context, rawResId, 1);
	}

	public static void play(int slot) {
		playWithVolume(slot, 1.0f);
	}

	/**
	 * Plays the slot once at the given volume (0..1), unless sound is off or the slot is empty.
	 */
	public static void playWithVolume(int slot, float volume) {
		if (soundEnabled && pool != null && soundIds[slot] != 0) {
			// Same volume on both channels, priority 1, no loop (0) and normal rate 1.0.
			pool.play(soundIds[slot], volume, volume, 1, 0, 1.0f);
		}
	}

	public static void pause() {
		if (pool != null) {
			// autoPause and autoResume act on every stream of the pool at once.
			pool.autoPause();
		}
	}

	public static void resume() {
		if (pool != null) {
			pool.autoResume();
		}
	}

	public static void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}
}
