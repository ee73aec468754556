/*
 * Turns a Back key press into backward navigation in the static MoreGamesActivity.webView whenever
 * that view has history to return to.
 */
package com.doodlemobile.gamecenter.moregames;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener
        implements View.OnKeyListener
{

    private MoreGamesActivity activity;

    BackKeyListener(MoreGamesActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so one press steps back once; returning false otherwise
        // leaves Back to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (MoreGamesActivity.webView.canGoBack()))
        {
            MoreGamesActivity.webView.goBack();
            return true;
        }
        return false;
    }
}
