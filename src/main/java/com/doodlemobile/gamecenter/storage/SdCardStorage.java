/*
 * Writes byte arrays to files under a fixed directory on /sdcard, creating that directory and a
 * .nomedia file on first use so the media scanner skips it.
 */
package com.doodlemobile.gamecenter.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class SdCardStorage
{
    public static void writeFile(String filePath, byte[] data)
            throws IOException
    {
        // The boolean from ensureDirectory is not checked, so a failed setup shows up as the
        // FileOutputStream exception.
        ensureDirectory();
        String storageFilePath = "/sdcard/doodlemobile_platform/" + filePath;
        OutputStream os = new FileOutputStream(storageFilePath);
        os.write(data);
        os.close();
    }

    public static boolean ensureDirectory()
    {
        // The .nomedia file marks setup as done, and while it exists mkdirs is skipped; failing to
        // create it is only printed and still returns true.
        if (!new File("/sdcard/doodlemobile_platform/.nomedia").exists())
            try {
                new File("/sdcard/doodlemobile_platform/").mkdirs();
                try {
                    new File("/sdcard/doodlemobile_platform/.nomedia").createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        return true;
    }
}
