/*
 * Writes a Bitmap as a full-quality JPEG into the app's external files directory and returns its
 * path, and deletes files by path.
 */
package com.fenlarix.dongxingmanager.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件的保存和删除
 */
public class SDCardUtil {

    /**
     * 把图片存为应用外部目录下的 fileName.jpg, 返回路径; 失败返回 null
     */
    public static String saveToSdCard(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }
        // Saving again under the same fileName overwrites the earlier file, because the stream is
        // opened without append.
        File file = new File(context.getExternalFilesDir(null), fileName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false for a missing path or a directory, and deletes regular files only.
        return file.isFile() && file.delete();
    }
}
