/*
 * Checks whether external storage is mounted and builds paths rooted at it; foarmatSdCardPath uses
 * getSdCardPath, which returns the root with a trailing separator, or null when unmounted.
 */
package com.belterix.lzxnote.utils;

import android.os.Environment;

import java.io.File;

public class SdCardUtils {

    /**
     * 检查是否存在SDCard
     * @return  是否存在
     */
    public static boolean isSdCardExist(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取SD卡路径
     * @return  路径
     */
    public static String getSdCardPath(){
        String path = null;
        if(isSdCardExist()){
            path = Environment.getExternalStorageDirectory().toString() + File.separator;
        }
        return path;
    }

    public static String foarmatSdCardPath(String path){
        if(isSdCardExist()){
            //获取根目录
            String sdpath = getSdCardPath();
            // Paths already under the root are returned unchanged. Others get the root prepended;
            // for example, with root /sdcard/, notes/a becomes /sdcard/notes/a.
            if(StringUtils.isEmpty(sdpath) || !path.startsWith(sdpath)){
                path = StringUtils.concat(sdpath, path);
            }
        }
        return path;
    }

}
