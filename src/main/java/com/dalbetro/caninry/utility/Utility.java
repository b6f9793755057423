package com.dalbetro.caninry.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;

import com.dalbetro.caninry.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * File names and save helpers for ShareActivity. Each name helper gives the name that the
 * matching save writes and the matching download check looks for.
 */
public class Utility {

    /** The name an online item is saved under: the last path segment of its URL. */
    public static String getFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    /** The name of a saved file's path. */
    public static String getLocalFileName(String path) {
        return new File(path).getName();
    }

    /** The name a bundled drawable is saved under: its resource file's name, extension kept. */
    public static String getOfflineFileName(Context context, int drawableId) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(drawableId, value, true);
        return new File(value.string.toString()).getName();
    }

    public static void saveImageOnline(Context context, Bitmap bitmap, String name) {
        try (OutputStream out = new FileOutputStream(new File(folder(context, "Images"), name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Answers whether the GIF was saved. */
    public static boolean saveOnlineGIFfile(Context context, String url, String name) {
        try (InputStream in = new URL(url).openConnection().getInputStream()) {
            save(in, new File(folder(context, "GIF"), name));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void saveOfflineGIF(Context context, int drawableId, String name) {
        try (InputStream in = context.getResources().openRawResource(drawableId)) {
            save(in, new File(folder(context, "GIF"), name));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The folder ShareActivity's download checks look in: Pictures/<app_name>/<sub>, made when missing. */
    private static File folder(Context context, String sub) {
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/"
                + context.getResources().getString(R.string.app_name) + "/" + sub);
        folder.mkdirs();
        return folder;
    }

    private static void save(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
