/*
 * Reads round number round as that line of assets/levels/stage<level>.txt and returns it through
 * one shared builder.
 */
package com.ralnotia.pool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import android.content.Context;

/**
 * Reads the challenge layouts that ship in assets/levels/: stageN.txt holds stage N's rounds, one
 * line a round, round 1 first. rules.Physics.loadLevel reads a line.
 */
public final class LevelLoader {

	private static final StringBuilder layout = new StringBuilder();

	public static void reset() {
		layout.setLength(0);
	}

	/**
	 * @return the layout of that round of stage level, or null when there is none.
	 */
	public static String loadLayout(Context context, int round, int level) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("levels/stage" + level + ".txt")))) {
			String line = null;
			// Reads round lines, so round 1 is the first line; a round of 0 or past the file's end
			// leaves line null and gives null.
			for (int i = 0; i < round; i++) {
				line = reader.readLine();
			}
			if (line == null) {
				return null;
			}
			// The builder is shared and is not emptied here, so reset must run before a load for
			// the result to be that line alone.
			layout.append(line);
			return layout.toString();
		} catch (IOException e) {
			// A missing file or a read error gives null, the same as a missing round.
			return null;
		}
	}
}
