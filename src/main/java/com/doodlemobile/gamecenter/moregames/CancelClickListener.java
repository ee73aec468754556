package com.doodlemobile.gamecenter.moregames;

import android.content.DialogInterface;

final class CancelClickListener
        implements DialogInterface.OnClickListener
{
    private MoreGamesActivity activity;

    CancelClickListener(MoreGamesActivity paramMoreGamesActivity)
    {
        activity = paramMoreGamesActivity;
    }

    public final void onClick(DialogInterface dialog, int arg2)
    {
        dialog.cancel();
    }
}
