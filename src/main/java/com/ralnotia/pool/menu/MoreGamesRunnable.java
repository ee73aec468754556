/*
 * Starts MoreGamesActivity from the menu's app. Any exception is caught and its stack trace
 * printed, so a failed launch does not escape run.
 */
package com.ralnotia.pool.menu;

import android.content.Intent;

import com.doodlemobile.gamecenter.moregames.MoreGamesActivity;

final class MoreGamesRunnable implements Runnable {
    private MainMenuScreen menu;

    MoreGamesRunnable(MainMenuScreen menu) {
        this.menu = menu;
    }

    @Override
    public final void run() {
        try {
            Intent intent = new Intent(this.menu.app, MoreGamesActivity.class);
            this.menu.app.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
