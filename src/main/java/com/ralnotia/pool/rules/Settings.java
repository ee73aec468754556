/*
 * Process-wide game flags and one shared random source, all held as static fields.
 */
package com.ralnotia.pool.rules;

import java.util.Random;

public final class Settings
{
	/** true: an untimed game whose score is not submitted. */
	public static boolean untimed;
	public static Random random = new Random();
}
