package com.ralnotia.pool.menu;

final class ConfirmDialogRunnable implements Runnable {
    private TableScreen game;

    ConfirmDialogRunnable(TableScreen game) {
        this.game = game;
    }

    @Override
    public final void run() {
        // Built with the activity itself; both buttons only set a pending action.
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this.game.main);

        dialogBuilder.setPositiveButton("\u662f", new YesDialogListener(this.game)); // 是
        dialogBuilder.setNegativeButton("\u5426", new NoDialogListener(this.game)); // 否

        // Message and title are Android string resource ids.
        dialogBuilder.setMessage(2131230723);
        dialogBuilder.setTitle(2131230724);
        dialogBuilder.show();
    }
}
