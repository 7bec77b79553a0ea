/*
 * File helpers for building paths, reading extensions, deleting, opening a file in another app,
 * and streaming data to storage. persistFileToSdCard writes to a ".tmp" sibling and renames it
 * only after the whole stream has been copied, so the final name never points at a partial copy.
 * deleteTmpFile removes that sibling by the same naming.
 */
package com.belterix.lzxnote.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.belterix.lzxnote.common.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public interface OnFileDownloadListener {
        void onFileDownloading(long fileLength);
    }

    public interface OnFileSaveListener {
        void onFileSaving(long length);
    }

    public static String buildFilePath() {
        return Constants.buildFilePath();
    }

    /**
     * Joins the non-empty parts into a directory path ending with a separator.
     */
    public static String buildFilePath(String[] parts) {
        // Null and empty parts are skipped. With '/' as the separator, {"a", "", "b/"} gives
        // "a/b/".
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (StringUtils.isNotEmpty(part)) {
                sb.append(part);
                if (!part.endsWith(File.separator)) {
                    sb.append(File.separator);
                }
            }
        }
        return sb.toString();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Extension without the dot, "" when there is none.
     */
    public static String getExt(String fileName) {
        // Only the last dot counts: "a.tar.gz" gives "gz" and "name." gives "". fileName must not
        // be null.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static boolean isPng(String ext) {
        return "png".equalsIgnoreCase(ext);
    }

    public static boolean isGif(String ext) {
        return "gif".equalsIgnoreCase(ext);
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteTmpFile(String uri) {
        // This matches the name persistFileToSdCard writes when uri is savePath + saveName.
        deleteFile(uri + ".tmp");
    }

    public static void openFile(String path, Context context) throws FileNotFoundException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        String ext = getExt(path).toLowerCase();
        String type = "apk".equals(ext) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        context.startActivity(intent);
    }

    /**
     * Writes savePath + saveName + ".tmp", reporting each chunk to the listener, and renames it
     * to savePath + saveName at the end.
     */
    public static void persistFileToSdCard(String savePath, String saveName, InputStream in,
                                           long totalLength, OnFileSaveListener listener) throws IOException {
        File dir = new File(savePath);
        if (!dir.exists()) {
            // The mkdirs result is not checked; a directory that cannot be made shows up as a
            // FileNotFoundException on the next line.
            dir.mkdirs();
        }
        // The parts are joined with no separator, so savePath must end with one, as
        // buildFilePath's result does.
        File tmp = new File(savePath + saveName + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                if (listener != null) {
                    // The listener gets each chunk's byte count, not a running total, so a caller
                    // showing progress must add the values up itself.
                    listener.onFileSaving(len);
                }
            }
            out.flush();
        } finally {
            // Both streams are closed even when copying fails, including the input stream the
            // caller passed in.
            Closer.close(out);
            Closer.close(in);
        }
        File file = new File(savePath + saveName);
        // An earlier copy at the final name is deleted first, so the rename replaces it.
        if (file.exists()) {
            file.delete();
        }
        // When the rename fails, the complete ".tmp" file is left in place and an IOException is
        // thrown.
        if (!tmp.renameTo(file)) {
            throw new IOException("rename failed: " + tmp);
        }
    }
}
