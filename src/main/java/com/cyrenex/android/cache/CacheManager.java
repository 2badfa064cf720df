/*
 * Routes byte-array cache reads, writes and removals to three lazily opened ChocolateCache files,
 * chosen by a cacheMode flag. Every public call first runs initCaches. It opens the files once,
 * under a directory on external storage when that is mounted, or else under the app's cache
 * directory, and sizes them from the volume's capacity. Reads look in permanent, then inhabitant,
 * then traveler, and copy often-hit inhabitant entries into permanent. initContext and
 * setCacheDirName only take effect if called before the first successful get, put or remove,
 * because the directory is fixed once initialization succeeds.
 */
package com.cyrenex.android.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.cyrenex.android.cache.ChocolateCache.CacheValue;
import com.cyrenex.android.common.util.Ulog;

import java.io.File;
import java.util.List;

/**
 * 提供全局内容缓存管理功能。
 * <p>
 * <li>缓存分为 traveler、inhabitant、permanent 三个缓存文件。
 * * <li>缓存数据可以设置一份描述，get时可以获取到。
 * * <li>inhabitant 缓存中命中次数达到 20 的内容会被复制到 permanent 缓存中。
 * * <li>缓存内容缺省会存于 sdcard中。但不强制要求一定有sdcard。如果没有sdcard，这时候缓存会转到应用内部缓存目录。
 * </p>
 * <h1>使用方法</h1>
 * <p>
 * 在應用的 Application onCreate() or Activity onCreate() 中调用下面代码
 * <br><code> CacheManager.initContext(this); </code>
 * </p>
 * <p>
 * 設置緩存路徑
 * <br><code> CacheManager.setCacheDirName("chocolate"); </code>
 * </P>
 */
public final class CacheManager {

    /**
     * inhabitantCache and travelerCache are non-null whenever initialized is true, so code after a
     * successful initCaches uses them unchecked. permanentCache may stay null, and each use of it
     * is guarded.
     */
    private static ChocolateCache inhabitantCache;
    private static ChocolateCache travelerCache;
    private static ChocolateCache permanentCache;

    /**
     * Null makes initCaches use the directory name "chocolate".
     */
    private static String cacheDirName = null;

    /**
     * Set only when both the inhabitant and traveler caches open; while it is false, every public
     * call retries initialization.
     */
    private static boolean initialized = false;
    /**
     * Needed for the per-process subfolder and for the internal-storage fallback; without it
     * initCaches can only use external storage.
     */
    private static Context appContext;
    /**
     * One shared instance, created on the first initCaches call, is registered as the listener on
     * every cache that opens.
     */
    private static CryptoUtil trimListener;

    /**
     * Scales the capacity-based size; 0 skips external storage, and 0 in cacheDirSizeFactor
     * disables the internal fallback.
     */
    private static float sdcardSizeFactor = 1f;
    private static float cacheDirSizeFactor = 1f;


    /**
     * 设置应用 Context，用于获取进程名和应用缓存目录
     *
     * @param context application context
     */
    public static void initContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * @param dirName cache dir name
     */
    public static void setCacheDirName(String dirName) {
        cacheDirName = dirName;
    }


    /**
     * Lookup order is permanent, inhabitant, traveler, and the first non-null hit wins. Returns
     * null when initialization fails or the key is null or empty.
     */
    private static CacheValue findEntry(String key) {
        if (!initCaches()) return null;

        if (TextUtils.isEmpty(key)) return null;

        CacheValue value = null;

        if (permanentCache != null) value = permanentCache.get(key);
        if (value != null) return value;

        value = inhabitantCache.get(key);
        if (value != null) {
            // The entry is copied into permanent but also left in inhabitant, and this call still
            // returns the inhabitant value; later gets find it in permanent first.
            if (value.hits >= 20 && permanentCache != null) {
                permanentCache.put(key, value.value, value.description);
            }

            return value;
        }

        // Traveler is consulted only after both other caches miss; its result, possibly null, is
        // returned as is.
        return travelerCache.get(key);
    }

    /**
     * 取緩存數據
     *
     * @param key 数据的key
     * @return 缓存值, 带hit次数等信息
     */
    public static CacheValue getEntry(String key) {
        return findEntry(key);
    }

    /**
     * 删除缓存数据
     *
     * @param key      数据的key
     * @param cacheMode 取值为 1 时操作 traveler 缓存，其他值操作 permanent 与 inhabitant 缓存。
     */
    public static boolean remove(String key, int cacheMode) {
        if (!initCaches()) return false;

        // 1 selects the traveler cache
        if (cacheMode == 1) {
            return travelerCache.remove(key);
        }

        // permanent is removed first into result. inhabitant's remove sits on the left of the ||,
        // so it runs even when permanent already succeeded and the key leaves both. Returns true
        // if either held it.
        boolean result = false;
        if (permanentCache != null) {
            result = permanentCache.remove(key);
        }

        if (inhabitantCache.remove(key) || result) return true;

        return false;
    }


    /**
     * 添加内容到缓存中
     *
     * @param key         数据的key
     * @param value       缓存的数据
     * @param description 描述byte[]。这是一个可选参数
     * @param cacheMode   取值为 1 时写入 traveler 缓存，其他值写入 permanent（已存在该 key 时）或 inhabitant 缓存。
     */
    public static boolean put(String key, byte[] value, byte[] description, int cacheMode) {
        if (!initCaches()) {
            return false;
        }

        boolean result = false;
        // 1 selects the traveler cache
        if (cacheMode == 1) {
            result = travelerCache.put(key, value, description);
        } else {
            // With a non-traveler mode, a key already in permanent is overwritten there so the
            // promoted copy stays current; otherwise it is written to inhabitant.
            if (permanentCache != null) result = permanentCache.contains(key);
            if (result) {
                result = permanentCache.put(key, value, description);
            } else {
                result = inhabitantCache.put(key, value, description);
            }
        }

        return result;
    }

    /**
     * synchronized so that concurrent first calls open the files only once. A failure leaves
     * initialized false and returns false, so the next call tries again.
     */
    private static synchronized boolean initCaches() {
        if (initialized) return true;

        String dirName = (cacheDirName == null ? "chocolate" : cacheDirName);
        if (trimListener == null) {
            trimListener = new CryptoUtil();
        }

        String state = Environment.getExternalStorageState();
        if (state != null && state.equals(Environment.MEDIA_MOUNTED) && sdcardSizeFactor != 0f) {
            String extDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            StatFs statFs = new StatFs(extDir);

            // Size is total bytes × factor / 204, raised to at least 20971520, then split 20/60/20
            // among traveler, inhabitant and permanent. Example: a total of 8160000000 with factor
            // 1 gives 40000000, so about 8000000, 24000000 and 8000000.
            long total = (long) statFs.getBlockSize() * statFs.getBlockCount();
            long size = (long) ((float) total * sdcardSizeFactor / 204.f);
            if (size < 20971520)
                size = 20971520;
            long travelerSize = (long) (0.2f * size);
            long inhabitantSize = (long) (0.6f * size);
            long permanentSize = (long) (0.2f * size);
            Ulog.i("Cache", "sdcard dir; traveler size："+travelerSize + " inhabitant size: " + inhabitantSize + " permanent size: " + permanentSize);

            File chocolateDir = new File(extDir, dirName);

            // Processes with different names get separate subfolders and so separate files; if no
            // name is found, the files go straight into the cache directory.
            if (appContext != null) {
                String processName = getProcessName(appContext);
                if (processName != null)
                    chocolateDir = new File(chocolateDir, processName);
            }

            File travelerCacheFile = new File(chocolateDir, "chocolate4traveler.cache");
            File inhabitantCacheFile = new File(chocolateDir, "chocolate4inhabitan.cache");
            File permanentCacheFile = new File(chocolateDir, "chocolate4permanent.cache");

            inhabitantCache = ChocolateCache.open(inhabitantCacheFile.getAbsolutePath(),
                    (int) inhabitantSize);
            travelerCache = ChocolateCache.open(travelerCacheFile.getAbsolutePath(),
                    (int) travelerSize);
            permanentCache = ChocolateCache.open(permanentCacheFile.getAbsolutePath(),
                    (int) permanentSize);

            // Only traveler is frozen. A permanent cache that fails to open does not block
            // initialization.
            if (travelerCache != null) {
                travelerCache.freeze();
                travelerCache.setListener(trimListener);
            }
            if (inhabitantCache != null) {
                inhabitantCache.setListener(trimListener);
            }
            if (permanentCache != null) {
                permanentCache.setListener(trimListener);
            }

            if (inhabitantCache != null && travelerCache != null)
                initialized = true;

            return initialized;
        } else if (appContext != null && cacheDirSizeFactor != 0f && appContext.getCacheDir() != null) {
            String extDir = appContext.getCacheDir().getAbsolutePath();
            StatFs statFs = new StatFs(extDir);

            long total = (long) statFs.getBlockSize() * statFs.getBlockCount();
            // Same split with divisor 512 and floor 5242880. Example: a 1024000000-byte volume
            // gives 2000000, which is raised to 5242880, so about 1048576, 3145728 and 1048576.
            long size = (long) ((float) total * cacheDirSizeFactor / 512.f);
            if (size < 5242880)
                size = 5242880;
            long travelerSize = (long) (0.2f * size);
            long inhabitantSize = (long) (0.6f * size);
            long permanentSize = (long) (0.2f * size);
            Ulog.i("Cache", "app cache dir;traveler size："+travelerSize + " inhabitant size: " + inhabitantSize + " permanent size: " + permanentSize);


            File chocolateDir = new File(extDir, dirName);

            if (appContext != null) {
                String processName = getProcessName(appContext);
                if (processName != null)
                    chocolateDir = new File(chocolateDir, processName);
            }

            File travelerCacheFile = new File(chocolateDir, "chocolate4traveler.cache");
            File inhabitantCacheFile = new File(chocolateDir, "chocolate4inhabitan.cache");
            File permanentCacheFile = new File(chocolateDir, "chocolate4permanent.cache");

            inhabitantCache = ChocolateCache.open(inhabitantCacheFile.getAbsolutePath(),
                    (int) inhabitantSize);
            travelerCache = ChocolateCache.open(travelerCacheFile.getAbsolutePath(),
                    (int) travelerSize);
            permanentCache = ChocolateCache.open(permanentCacheFile.getAbsolutePath(),
                    (int) permanentSize);

            if (travelerCache != null) {
                travelerCache.freeze();
                travelerCache.setListener(trimListener);
            }
            if (inhabitantCache != null) {
                inhabitantCache.setListener(trimListener);
            }
            if (permanentCache != null) {
                permanentCache.setListener(trimListener);
            }

            if (inhabitantCache != null && travelerCache != null)
                initialized = true;

            return initialized;
        }

        // Reached when neither storage location qualifies; initialized is still false here.
        return initialized;
    }

    /**
     * Finds this process's name by matching its pid in the running-process list; returns null if
     * no entry matches.
     */
    private static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

}
