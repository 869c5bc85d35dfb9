package com.jaldavan.wybz.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's files, under root (its external files dir, set by MyApplication): record/ the takes
 * being made, cache/ downloaded files, works/ the local works' vocals and covers, download/ works
 * kept by the user.
 */
public class FileUtils {

    public static File root;

    private static File dir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }

    private static String path(String dir, String name) {
        return new File(dir(dir), name).getPath();
    }

    /** The take being recorded (WAV). */
    public static String getTempRecordPath() {
        return path("record", "temp.wav");
    }

    /** The folder of a take's raw recording. */
    public static String getRawRecordFoldPath(String tag) {
        return dir("record/" + tag).getPath();
    }

    /** The DIY arrangement being made. */
    public static String getTempDiyPath() {
        return path("record", "diy.wav");
    }

    public static String getMusicCachePath(String name) {
        return path("cache", name);
    }

    /** A work downloaded to keep. */
    public static String getMusicDownloadPath(String name) {
        return path("download", name);
    }

    public static String getTempImgSharePath() {
        return path("cache", "share.png");
    }

    public static String getCropImagePath() {
        return path("cache", "crop.png");
    }

    /** The vocal of local work id. */
    public static String getLocalplayurl(String id) {
        return path("works", id + ".wav");
    }

    /** The cover of local work id. */
    public static String getLocalImgPath(String id) {
        return path("works", id + ".png");
    }

    /**
     * Writes the stream to the file and closes it; false when there is no stream or writing fails.
     */
    public static boolean saveFile(String path, InputStream is) {
        if (is == null) {
            return false;
        }
        try {
            OutputStream os = new FileOutputStream(path);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = is.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                }
                return true;
            } finally {
                os.close();
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String from, String to) {
        try {
            return saveFile(to, new FileInputStream(from));
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    /**
     * Saves the bitmap as PNG (isPng) or JPEG.
     */
    public static boolean saveBmp(String path, Bitmap bitmap, boolean isPng) {
        try {
            FileOutputStream os = new FileOutputStream(path);
            boolean ok = bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void delFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delFile(f);
            }
        }
        file.delete();
    }
}
