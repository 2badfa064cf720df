package lib.cache.loader.core.base.api;

import com.cyrenex.android.cache.ChocolateCache;

/**
 * 从缓存值构建数据, 或重新加载数据并生成新的缓存值
 */
public interface CacheLoader {

    /**
     * @return 由缓存值构建的数据, 不可用时返回 null
     */
    Object buildData(ChocolateCache.CacheValue old);

    CacheResult<Object> loadAndBuildCache(String key, ChocolateCache.CacheValue old) throws Exception;
}
