package lib.cache.loader.core.base.api;

import com.cyrenex.android.cache.ChocolateCache;

/**
 * 加载结果: 数据与其缓存值
 */
public class CacheResult<T> {

    public T value;

    public ChocolateCache.CacheValue cacheValue;
}
