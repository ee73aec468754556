/*
 * Dialog button handler that opens the device's network settings from the activity. The intent
 * depends on the API level: the general settings screen from ICE_CREAM_SANDWICH (14), the wireless
 * settings action from GINGERBREAD_MR1 (10), and an explicit WirelessSettings component before
 * that. Any failure, such as no activity matching the intent, is logged and swallowed, so the
 * click never crashes.
 */
package com.doodlemobile.gamecenter.moregames;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

final class NetworkSettingsClickListener
        implements DialogInterface.OnClickListener
{
    private MoreGamesActivity activity;

    NetworkSettingsClickListener(MoreGamesActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        try
        {
            Intent intent = null;
            // Build.VERSION.SDK holds the API level as a string, and a non-numeric value throws
            // into the catch below.
            int sdk = Integer.valueOf(Build.VERSION.SDK).intValue();
            if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                intent = new Intent("android.settings.SETTINGS");
            }
            else if (sdk >= Build.VERSION_CODES.GINGERBREAD_MR1)
            {
                intent = new Intent("android.settings.WIRELESS_SETTINGS");
            }
            else
            {
                intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
                intent.setAction("android.intent.action.VIEW");
            }
            this.activity.startActivity(intent);
        }
        catch (Exception e)
        {
            Log.w("MoreGamesActivity", "open network settings failed, please check...");
            e.printStackTrace();
        }
    }
}
