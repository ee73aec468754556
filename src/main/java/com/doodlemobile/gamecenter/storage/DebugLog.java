/*
 * Logs warnings with a fixed tag and a "Warning: " prefix while the static enabled flag, initially
 * true, is set.
 */
package com.doodlemobile.gamecenter.storage;

import android.util.Log;

public final class DebugLog
{
    private static boolean enabled = true;

    public static void warn(String text) { if (!enabled)
            return;
        Log.w("DoodleMobile", "Warning: " + text);
    }
}
