/*
 * Saves and loads whole byte arrays as files in the app's private internal storage through the
 * Context file API.
 */
package com.doodlemobile.gamecenter.storage;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class InternalStorage
{
    public static void writeInternal(String filePath, byte[] data, Context context)
            throws IOException
    {
        Log.w("jsmith", "in");
        // MODE_PRIVATE replaces any existing file of that name, and the IOException from a failed
        // write goes to the caller.
        try (FileOutputStream os = context.openFileOutput(filePath, Context.MODE_PRIVATE)) {
            os.write(data);
            os.flush();
        }
    }

    public static byte[] readInternal(String filePath, Context context) {
        try (FileInputStream is = context.openFileInput(filePath)) {
            // available() is taken as the file size and one read fills the buffer; an empty file
            // and every error both give null.
            byte[] data = new byte[is.available()];
            is.read(data);
            return data.length == 0 ? null : data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
