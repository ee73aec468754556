/*
 * Parses an atlas text file, at construction, into a map from region name to AtlasRegion. A blank
 * line ends a page. The next line names the page's image, loaded through Assets.load, and is
 * followed by three header lines that are skipped. Every other line names a region and is followed
 * by six value lines. Any parse error stops parsing, and regions already added stay in the map.
 */
package com.privalor.basket.a;

import com.ralnotia.pool.Assets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public final class TextureAtlas {
	/**
	 * Holds readPair's two results, read right after each call. The array is static, so every
	 * atlas shares it.
	 */
	private static String[] parts = new String[2];
	private HashMap<String, TextureRegion> regions = new HashMap<String, TextureRegion>();
	private DataSource source;

	public TextureAtlas(DataSource source) {
		this.source = source;
		parse();
	}

	/**
	 * Returns the trimmed text after the first colon: "rotate: false" gives "false". A line
	 * without a colon throws.
	 */
	private static String readValue(BufferedReader reader) throws IOException {
		String line = reader.readLine();

		int colon = line.indexOf(':');

		if (colon == -1) {
			throw new RuntimeException("Invaild line in texture atlas: " + line);
		}

		return line.substring(colon + 1).trim();
	}

	private void parse() {
		InputStream stream = null;
		try {
			stream = source.openStream();
		} catch (Exception e) {}

		// With no stream, a stack trace is printed and the map stays empty.
		if( null == stream ){
			new RuntimeException(""+this).printStackTrace();
		}else{
			String line;
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream), 64);
			Texture atlasPage = null;

			try {
				while ((line = reader.readLine()) != null) {
					// A blank line means the next non-blank line starts a new page.
					if (line.trim().length() == 0) {
						atlasPage = null;
					} else if (atlasPage == null) {
						readValue(reader);
						readPair(reader);
						readValue(reader);
						atlasPage = Assets.load(line);
					} else {
						// Region lines: a boolean, four x,y pairs (position, size, original
						// size, offset), and one more value that is skipped.
						boolean rotated = Boolean.valueOf(readValue(reader));
						readPair(reader);

						int regionX = Integer.parseInt(parts[0]);
						int regionY = Integer.parseInt(parts[1]);

						readPair(reader);
						int width = Integer.parseInt(parts[0]);
						int height = Integer.parseInt(parts[1]);

						readPair(reader);
						int originalWidth = Integer.parseInt(parts[0]);
						int originalHeight = Integer.parseInt(parts[1]);

						readPair(reader);
						int offsetX = Integer.parseInt(parts[0]);
						int offsetY = Integer.parseInt(parts[1]);

						readValue(reader);
						// The key is the region line as read, untrimmed; a repeated name replaces
						// the earlier region.
						regions.put(line, new AtlasRegion(atlasPage, rotated, //
								regionX, regionY, //
								width, height, //
								offsetX, offsetY //
								));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void readPair(BufferedReader reader) throws IOException {
		String line = reader.readLine();

		int colon = line.indexOf(':');
		int comma = line.indexOf(',');

		// Requires a colon and a comma after it: "xy: 10, 20" gives "10" and "20".
		if (colon == -1 || comma == -1 || comma < colon + 1) {
			throw new RuntimeException("Invalid line in texture atlas: " + line);
		}

		parts[0] = line.substring(colon + 1, comma).trim();
		parts[1] = line.substring(comma + 1).trim();
	}

	/**
	 * Returns null for a name the atlas does not contain.
	 */
	public final TextureRegion findRegion(String name) {
		return regions.get(name);
	}
}
