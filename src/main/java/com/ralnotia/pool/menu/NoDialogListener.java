package com.ralnotia.pool.menu;

import android.content.DialogInterface;

final class NoDialogListener implements DialogInterface.OnClickListener {
    private TableScreen game;

    NoDialogListener(TableScreen game) {
        this.game = game;
    }

    /**
     * No only sets screen code 12; nothing switches screens here.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        game.pendingScreenCode = 12;
    }
}
