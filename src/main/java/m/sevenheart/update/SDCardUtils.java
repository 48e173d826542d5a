/*
 * Static helpers that report where the external storage root is and whether it is usable, and
 * compute its size in bytes through StatFs. isAvailable gates most of them: getRootDirectory and
 * getRootPath return null, and the two size methods return -1, whenever the state is anything but
 * mounted. getPath and getState answer without that check.
 */
package m.sevenheart.update;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtils {

    public static String getPath(){//获取外部存储目录 即 SDCard
    	return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    public static String getState(){//获取外部存储状态
    	return Environment.getExternalStorageState();
    }
    
    public static boolean isAvailable(){//获取SDCard是否存在
        return getState().equals(Environment.MEDIA_MOUNTED);
    }
    
    public static File getRootDirectory(){//获取基目录
        return isAvailable() ? Environment.getExternalStorageDirectory() : null;
    }
    
    public static String getRootPath(){//获取基目录路径
        File file = getRootDirectory();
        return file != null ? file.getPath() : null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static long getTotalSize() {//获取SDCard总容量
        if(isAvailable()){
            StatFs statFs = new StatFs(getRootDirectory().getPath());
            long blockSize = 0;
            long blockCount = 0;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                blockSize = statFs.getBlockSize();
                blockCount = statFs.getBlockCount();
            } else {
                blockSize = statFs.getBlockSize();
                blockCount = statFs.getBlockCount();
            }
            // Size in bytes is block count times block size; for example, 1,000,000 blocks of 4096
            // bytes give 4,096,000,000. Both factors are long, so results past 2 GB do not wrap.
            return blockCount * blockSize;
        }else{
            return -1;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static long getAvailableSize() {//获取SDCard可用容量
        if(isAvailable()){
            StatFs statFs = new StatFs(getRootDirectory().getPath());
            long blockSize = 0;
            long availableBlocks = 0;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            } else {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            }
            // Counts only blocks available to the app, so 250,000 free blocks of 4096 bytes return
            // 1,024,000,000 bytes.
            return availableBlocks * blockSize;
        }else{
            return -1;
        }
    }

}
