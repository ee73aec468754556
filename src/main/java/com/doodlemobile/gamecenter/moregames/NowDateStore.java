/*
 * Persists a single long under the key STR_NOWDATE in the default SharedPreferences of the Context
 * given at construction. getNowDate returns 0 until setNowDate has stored a value.
 */
package com.doodlemobile.gamecenter.moregames;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class NowDateStore
{
    private MoreGamesActivity activity;
    private final String dateKey;
    private SharedPreferences prefs;

    public NowDateStore(MoreGamesActivity activity, Context context)
    {
        this.activity = activity;
        this.dateKey = "STR_NOWDATE";
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final long getNowDate() {
        return this.prefs.getLong(dateKey, 0);
    }
    public final void setNowDate(long date)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(dateKey, date);
        // commit writes synchronously, so the calling thread waits until the value is saved.
        editor.commit();
    }
}
