package com.ralnotia.pool.menu;

import android.content.DialogInterface;

final class NoDialogListener implements DialogInterface.OnClickListener {
    private TableScreen game;

    NoDialogListener(TableScreen game) {
        this.game = game;
    }

    /**
     * No only sets pending action 12, which no action answers; nothing switches screens here.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        game.pendingAction = 12;
    }
}
