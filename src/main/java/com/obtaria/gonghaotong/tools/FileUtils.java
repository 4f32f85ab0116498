/*
 * Returns the app's cache directory via the application context, creating it and any missing
 * parents with mkdirs when it does not exist.
 */
package com.obtaria.gonghaotong.tools;

import com.obtaria.gonghaotong.GongHaoTongApplication;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 本地缓存文件夹(应用的cache目录)，不存在时创建
     */
    public static File getCacheDir() {
        File dir = GongHaoTongApplication.getContext().getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
