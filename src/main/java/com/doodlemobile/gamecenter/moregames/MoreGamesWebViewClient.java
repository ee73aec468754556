/*
 * Sends every link tapped in the More Games web view to an external ACTION_VIEW intent instead of
 * loading it in place, and reports load errors with a toast. When starting the intent throws, it
 * loads a web store URL in the view if the network is up, or shows the activity's network dialog
 * otherwise.
 */
package com.doodlemobile.gamecenter.moregames;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;

final class MoreGamesWebViewClient extends WebViewClient
{

    private MoreGamesActivity activity;

    MoreGamesWebViewClient(MoreGamesActivity activity)
    {
        this.activity = activity;
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        Toast.makeText(activity.context, "Load url error, " + description, Toast.LENGTH_LONG).show();
        if (view.canGoBack())
        {
            view.goBack();
        }
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {

        try{
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            activity.startActivity(intent);

            // Logs the text between the first and second '=', so ...?id=abc gives abc, or the
            // whole URL when it has no '='.
            DoodleMobileAnaylise.logEvent(2, url.contains("=") ? url.split("=", -1)[1] : url, "Clicks", "MoreGamesActivity");

        }catch (Exception e) {
            e.printStackTrace();
            if(MoreGamesActivity.isNetworkAvailable(activity.context)) {
                view.loadUrl(url.replace("market://", "http://play.google.com/store/apps/"));
            } else {
                MoreGamesActivity.showNetworkDialog(activity);
            }
        }
        // Returning true on every path stops the WebView from loading the URL itself.
        return true;
    }
}
