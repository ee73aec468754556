/*
 * Handles the dialog's yes button by setting pendingAction on the game to 11 and doing nothing
 * else.
 */
package com.ralnotia.pool.menu;

import android.content.DialogInterface;

final class YesDialogListener implements DialogInterface.OnClickListener {
    private TableScreen game;

    YesDialogListener(TableScreen game) {
        this.game = game;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.game.pendingAction = 11;
    }
}
