package com.zenrebex.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Reads how far a photo must be turned to stand upright, from its EXIF orientation tag.
 */
public class ExifUtils {

    /**
     * The rotation in degrees (0, 90, 180 or 270); 0 when the file has no orientation or can't be
     * read.
     */
    public static int getExifRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Logger.logError("ExifUtils", e.toString());
            return 0;
        }
    }

    /**
     * The rotation of a picked image, read from the file behind its Uri: the media store's path,
     * else the Uri's own path.
     */
    public static int getExifRotation(Context context, Uri uri) {
        String path = uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return getExifRotation(path);
    }
}
