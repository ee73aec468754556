/*
 * Holds the MoreGamesActivity passed to its constructor in a private field.
 */
package com.doodlemobile.gamecenter.moregames;

final class ActivityHolder
{
    private MoreGamesActivity activity;

    ActivityHolder(MoreGamesActivity activity)
    {
        this.activity = activity;
    }
}
