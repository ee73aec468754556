/*
 * Mirrors page load progress in the activity title bar, showing a loading text on each update and
 * the section title from 80 upward.
 */
package com.doodlemobile.gamecenter.moregames;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class MoreGamesChromeClient extends WebChromeClient{

    private MoreGamesActivity activity;

    MoreGamesChromeClient(MoreGamesActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        activity.setTitle("Loading...");

        // WebView reports 0 to 100 while Activity.setProgress takes 0 to 10000, so 45 becomes
        // 4500.
        activity.setProgress(newProgress * 100);

        if (newProgress >= 80) { //0-100

            activity.setTitle(" More Games");

        }

    }

}
