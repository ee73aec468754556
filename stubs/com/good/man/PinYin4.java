// Stand-in for the outside library com.good.man.PinYin4 that Main calls at start (not served by
// any registry). Its results are unused by the game; it keeps only those calls and does nothing.
package com.good.man;

import android.content.Context;

public final class PinYin4 {

	private PinYin4() {
	}

	public static String getString(Context context) {
		return null;
	}

	public static void prepare() {
	}

	public static void run() {
	}
}
