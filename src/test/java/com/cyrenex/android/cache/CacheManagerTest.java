package com.cyrenex.android.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrenex.android.net.POPClient;
import com.cyrenex.android.net.POPClientPolicy;
import com.cyrenex.android.net.annotation.API;
import com.cyrenex.android.net.annotation.APIParameter;
import com.cyrenex.android.net.annotation.Cache;
import com.qx.wz.TestHosts;
import com.qx.wz.pop.rpc.result.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /** An API whose answers the caller keeps in the cache. */
    public interface CachedQueries {
        @Cache(2)
        @API(value = "sdk.track.queryTracks")
        Result queryTracks(@APIParameter(value = "deviceId", cacheKey = true) String deviceId);
    }

    @Before
    public void setUp() {
        // the host's part: the device has free storage
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        CacheManager.initContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void putGetAndRemoveInBothModes() {
        // Both modes must give the same put, get and remove behaviour.
        for (int mode : new int[]{1, 2}) {
            String key = "key-" + mode;
            assertTrue(CacheManager.put(key, "value".getBytes(), "desc".getBytes(), mode));
            ChocolateCache.CacheValue first = CacheManager.getEntry(key);
            assertArrayEquals("value".getBytes(), first.value);
            assertArrayEquals("desc".getBytes(), first.description);
            // Every getEntry counts as a hit, so the second read returns a higher count.
            assertTrue(CacheManager.getEntry(key).hits > first.hits);
            // read past 127: the hit count stops and does not wrap
            for (int i = 0; i < 130; i++) {
                assertTrue(CacheManager.getEntry(key).hits > 0);
            }

            assertTrue(CacheManager.remove(key, mode));
            assertNull(CacheManager.getEntry(key));
        }
    }

    @Test
    public void removedKeyIsNoLongerContained() {
        // Opened directly on a 1 MiB file, without going through CacheManager.
        ChocolateCache cache = ChocolateCache.open(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "contains.cache").getPath(), 1024 * 1024);
        // A null description is accepted.
        assertTrue(cache.put("key", "value".getBytes(), null));
        assertTrue(cache.contains("key"));
        assertTrue(cache.remove("key"));
        assertFalse(cache.contains("key"));
    }

    @Test
    public void cachedApiAnswerIsKeptUnderItsKey() throws Exception {
        // Starts the shared gateway and points the SDK at it.
        TestHosts.gateway();
        POPClientPolicy policy = POPClientPolicy.CLIENT_POLICY.clone();
        policy.appKey = TestHosts.APP_KEY;
        policy.appSecret = TestHosts.APP_SECRET;
        policy.deviceId = "cache-device";
        policy.protocol = "rest";
        CachedQueries queries = new POPClient(RuntimeEnvironment.getApplication(), policy).getProxy(CachedQueries.class);
        assertEquals(0, queries.queryTracks("nobody").getCode());

        // The cache key is the device id, ":api:", the API name, "|" and the cacheKey parameter.
        ChocolateCache.CacheValue cached = CacheManager.getEntry("cache-device:api:sdk.track.queryTracks|nobody");
        assertNotNull(cached);
        // The stored value is the Result in Java serialized form.
        Result kept = (Result) new ObjectInputStream(new ByteArrayInputStream(cached.value)).readObject();
        assertEquals(0, kept.getCode());
        assertEquals(0, queries.queryTracks("nobody").getCode());

        // An unknown app key with a key not yet cached must reach the gateway, which answers 404.
        policy.appKey = "no-such-app";
        queries = new POPClient(RuntimeEnvironment.getApplication(), policy).getProxy(CachedQueries.class);
        assertEquals(404, queries.queryTracks("stranger").getCode());
    }
}
