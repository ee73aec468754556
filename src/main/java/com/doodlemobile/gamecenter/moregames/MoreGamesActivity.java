/*
 * Shows a bundled HTML games page in a full-window WebView, records the launch time through
 * NowDateStore, and warns the user with a dialog when no network is connected. onCreate builds the
 * WebView and hooks up clients for page events, page progress and the back key before loading the
 * page. Only after the page load starts does it check connectivity, so the dialog appears over the
 * page. The two static helpers can also be called from outside this activity.
 */
package com.doodlemobile.gamecenter.moregames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class MoreGamesActivity extends Activity
{
    /** The page that lists the games; it ships in the app's assets. */
    static final String PAGE_URL = "file:///android_asset/moregames/index.html";

    public static WebView webView;
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds any content, so this
        // call comes first.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        context = this;

        webView = new WebView(this);
        webView.setWebViewClient(new MoreGamesWebViewClient(this));
        webView.setWebChromeClient(new MoreGamesChromeClient(this));
        webView.setOnKeyListener(new BackKeyListener(this));
        setContentView(webView);

        // Passes the launch moment in epoch milliseconds.
        new NowDateStore(this, context).setNowDate(System.currentTimeMillis());
        webView.loadUrl(PAGE_URL);
        if (!isNetworkAvailable(context))
        {
            showNetworkDialog(this);
        }
    }

    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // has to come before isConnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The dialog's Settings and Cancel buttons are handled by listeners that are each given the
     * activity.
     */
    public static void showNetworkDialog(MoreGamesActivity activity)
    {
        new AlertDialog.Builder(activity)
                .setTitle("No network")
                .setMessage("Please check your network connection.")
                .setPositiveButton("Settings", new NetworkSettingsClickListener(activity))
                .setNegativeButton("Cancel", new CancelClickListener(activity))
                .show();
    }
}
