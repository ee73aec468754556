package com.ralnotia.pool.menu;

final class ConfirmDialogRunnable implements Runnable {
    private TableScreen game;

    ConfirmDialogRunnable(TableScreen game) {
        this.game = game;
    }

    @Override
    public final void run() {
        TableScreen table = this.game;

        // Built with the activity itself; both buttons only set a pending action.
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(table.main);

        dialogBuilder.setPositiveButton("\u662f", new YesDialogListener(table)); // 是
        dialogBuilder.setNegativeButton("\u5426", new NoDialogListener(table)); // 否

        // Message and title are Android string resource ids.
        dialogBuilder.setMessage(2131230723);
        dialogBuilder.setTitle(2131230724);
        dialogBuilder.show();
    }
}
