/*
 * Dialog button handler that cancels the dialog it is attached to; the which argument is ignored,
 * so every button behaves the same.
 */
package com.doodlemobile.gamecenter.moregames;

import android.content.DialogInterface;

final class CancelClickListener
        implements DialogInterface.OnClickListener
{
    private MoreGamesActivity activity;

    CancelClickListener(MoreGamesActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
