/*
 * Holds the server address settings as mutable statics that the login code overwrites at runtime.
 * It also has helpers for the app's external-storage folders and for the default HTTP headers.
 */
package com.belterix.lzxnote.common;

import android.os.Environment;

import com.belterix.lzxnote.http.HttpUtils;

import java.io.File;
import java.util.Map;

public class Constants {
    public static String BASE_URL_IP = "http://127.0.0.1";
    public static String BASE_URL_PORT = "8080";
    /**
     * Computed once from the two defaults when the class loads. Later changes to BASE_URL_IP or
     * BASE_URL_PORT do not update it, so code that changes them must rebuild it.
     */
    public static String BASE_LOGIN_URL = BASE_URL_IP + ":" + BASE_URL_PORT + "/";
    public static String BASE_URL = BASE_LOGIN_URL;
    public static String LOGIN_URL = "/cloudlexueserver";

    public static String buildFilePath() {
        return buildDir("files");
    }

    public static String buildUpdateAPKPath() {
        return buildDir("apk");
    }

    /**
     * Creates lzxnote/<name> under external storage if it is missing and returns its absolute path
     * ending in a separator, e.g. .../lzxnote/apk/ for "apk".
     */
    private static String buildDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "lzxnote" + File.separator + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static Map<String, String> addDefaultHeaders() {
        return new HttpUtils().getDefaultHeader();
    }
}
