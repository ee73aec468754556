/*
 * Shows a short toast naming who fouled, with the message chosen by code when the runnable runs on
 * the activity's base context.
 */
package com.ralnotia.pool.menu;

import android.widget.Toast;

final class FoulToastRunnable implements Runnable {
    private TableScreen game;
    /**
     * Codes 1, 2 and 3 each select their own message; any other value, including 0 or negatives,
     * falls to the default text.
     */
    private int code;

    FoulToastRunnable(TableScreen game, int code) {
        this.game = game;
        this.code = code;
    }

    @Override
    public final void run() {
        String textToDisplay;
        switch (this.code) {
            case 1:
                textToDisplay = "\u60a8\u72af\u89c4\u4e86!"; // 您犯规了!
                break;
            case 2:
                textToDisplay = "\u73a9\u5bb6 1 \u72af\u89c4!"; // 玩家 1 犯规!
                break;
            case 3:
                textToDisplay = "\u73a9\u5bb6 2 \u72af\u89c4!"; // 玩家 2 犯规!
                break;
            default:
                textToDisplay = "\u7535\u8111\u72af\u89c4!"; // 电脑犯规!
                break;
        }
        // This must run on a thread with a Looper, as Toast requires.
        Toast.makeText(this.game.main.getBaseContext(), textToDisplay, Toast.LENGTH_SHORT).show();
    }
}
