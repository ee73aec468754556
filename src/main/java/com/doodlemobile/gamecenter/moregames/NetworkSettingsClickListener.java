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

    NetworkSettingsClickListener(MoreGamesActivity paramMoreGamesActivity)
    {
        this.activity = paramMoreGamesActivity;
    }

    public final void onClick(DialogInterface dialog, int arg2)
    {
        try
        {
            Intent localIntent = null;
            String vString = Build.VERSION.SDK;
            int sdk = Integer.valueOf(vString).intValue();
            if (sdk >= 14)
            {
                localIntent = new Intent("android.settings.SETTINGS");
            }
            else if (sdk >= 10)
            {
                localIntent = new Intent("android.settings.WIRELESS_SETTINGS");
            }
            else
            {
                localIntent = new Intent();
                ComponentName localComponentName = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                localIntent.setComponent(localComponentName);
                localIntent.setAction("android.intent.action.VIEW");
            }
            this.activity.startActivity(localIntent);
        }
        catch (Exception localException)
        {
            Log.w("MoreGamesActivity", "open network settings failed, please check...");
            localException.printStackTrace();
        }
    }
}
