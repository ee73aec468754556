// Stand-in for the game-center SDK's promotion dialog (not served by any registry).
// A plain Dialog with the theme Main gives it; it shows no promotion.
package com.doodlemobile.gamecenter;

import android.app.Dialog;
import android.content.Context;

public class PromoteDialog extends Dialog {

	public PromoteDialog(Context context, int theme) {
		super(context, theme);
	}
}
