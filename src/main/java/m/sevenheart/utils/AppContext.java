/*
 * Builds folder paths for the app's files under the external storage root and creates those
 * folders when they are missing. The root folder is named by the PROJECT_NAME string resource, and
 * an "ImageFile" subfolder beneath it holds cached images. getImageCacheFile turns a URL into a
 * cache file named by the MD5 of the URL's last path segment, creating the folders and an empty
 * file as needed. The remaining methods each read one string resource as a configuration value.
 */
package m.sevenheart.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import m.sevenheart.R;

public class AppContext {
	 /**
     *获取项目根目录
     */
    private static String getCacheRootDir(Context context){
        // Example: with the storage root "/storage/emulated/0" and a resource value of "P", the
        // result is "/storage/emulated/0/P".
        return Environment.getExternalStorageDirectory() + File.separator + context.getString(R.string.PROJECT_NAME);
    }

    /**
     * 获取缓存路径
     */
    public static File getCachePath(Context context){
        File path = new File(getCacheRootDir(context));
        // Creates the folder and any missing parents on each call where it is absent; the mkdirs
        // result is not checked, so the File is returned either way.
        if(!path.exists()){path.mkdirs();}
        return path;
    }

    /**
     * 获取图片缓存路径
     */
    public static File getImageCachePath(Context context){
        return getCacheFile(getCacheRootDir(context), "ImageFile");
    }

    /**
     * 获取缓存文件目录,参看getCacheRootDir
     */
    private static File getCacheFile(String pathName, String cacheName){
        File file = new File((pathName == null ? "" : pathName) + File.separator + cacheName);
        // With a null pathName the path starts at the separator, e.g. "/ImageFile".
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 通过URL地址获取得到图片的缓存文件
     */
    public static File getImageCacheFile(Context context, String url){
        String fileName = null;
        if(url != null && url.length() != 0){
            String temp = url.substring(url.lastIndexOf("/") + 1).trim();
            fileName = MD5Util.getMD5String(temp);
        }
        File file = new File(getImageCachePath(context), fileName);
        // An empty file is created so the caller gets a path that exists; an IOException is only
        // printed and the File is returned anyway.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
    /**
     * Each getter returns one string resource, so these values come from the app's resources and
     * cannot change at runtime.
     */
    public static String getFid(Context context){
        return context.getString(R.string.T_FID);
    }
    public static String getProjectName(Context context) {
        return context.getString(R.string.PROJECT_NAME);
    }
    public static String getDatabaseName(Context context) {
        return context.getString(R.string.DATABASE_NAME);
    }
    public static String getPageURL(Context context) {
        return context.getString(R.string.PageURL);
    }
    public static String getUpdateKey(Context context) {
        return context.getString(R.string.MEDP_UPDATE_KEY);
    }
    public static String getDatabaseVersion(Context context){ return  context.getString(R.string.MEDP_DATABASE_VERSION); }
    public static String getPT_FID(Context context){ return  context.getString(R.string.PT_FID); }
    public static String getApp_Name(Context context){
        return context.getString(R.string.app_name);
    }

}
