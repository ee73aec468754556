/*
 * Looks a resource up by type and name in this package's resources, through the app context in
 * Util, which must be set first.
 */
package com.ralnotia.pool;

import com.privalor.basket.util.Util;

/**
 * Finds a resource id by type and name, e.g. ("drawable", "table_x"). An unknown name gives 0.
 */
public final class ResIds {
	public static int lookup(String type, String name) {
		return Util.context.getResources().getIdentifier(name, type, "com.ralnotia.pool");
	}
}
