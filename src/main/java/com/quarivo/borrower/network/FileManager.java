/*
 * Resolves paths under the external storage root, creating directories on demand, and checks free
 * space there. Failures never throw to the caller: path helpers return null and the space check
 * returns true.
 */
package com.quarivo.borrower.network;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 本地文件目录，统一放在外部存储根目录下（如 wfimage、wfpdf、wfaudio、DCIM）
 */
public class FileManager {

    /**
     * 默认最少剩余空间（KB）
     */
    private static final long DEFAULT_MIN_SPACE_KB = 100L * 1024;

    private static File getRoot() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 返回 根目录/dir/name 对应的文件，会创建所在目录，但不创建文件本身；
     * name 为空时返回目录本身。目录创建失败时返回 null
     * @param dir  目录，可带前导 "/"，可多级
     * @param name 文件名，可带前导 "/"，可为空
     */
    public static File newTempFile(String dir, String name) {
        try {
            File folder = new File(getRoot(), dir);
            // mkdirs can return false when the folder appeared in the meantime, so isDirectory is
            // checked once more before giving up.
            if (!folder.exists() && !folder.mkdirs() && !folder.isDirectory()) {
                return null;
            }
            // A null or empty name returns the folder itself; getDir relies on this by passing "".
            return name == null || name.length() == 0 ? folder : new File(folder, name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 返回 根目录/dir（不存在则创建），失败时返回 null
     */
    public static File getDir(String dir) {
        return newTempFile(dir, "");
    }

    /**
     * 外部存储剩余空间是否低于默认值
     */
    public static boolean isSpaceNotEnough() {
        return isSpaceNotEnough(DEFAULT_MIN_SPACE_KB);
    }

    /**
     * 外部存储剩余空间是否低于 minSpace（单位 KB）；存储不可用时也返回 true
     */
    public static boolean isSpaceNotEnough(long minSpace) {
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return true;
            }
            StatFs statFs = new StatFs(getRoot().getPath());
            // Example: 50 MB free is 51200 KB, which is below 102400, so the default check returns
            // true.
            long availableKB = statFs.getAvailableBytes() / 1024;
            return availableKB < minSpace;
        } catch (Exception e) {
            e.printStackTrace();
            // Any error reading the storage is treated as not enough space, so callers stop rather
            // than proceed.
            return true;
        }
    }
}
