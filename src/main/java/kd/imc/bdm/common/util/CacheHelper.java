/*
 * Keeps string values in one static ConcurrentHashMap shared across the JVM, each with an absolute
 * expiry time in milliseconds. Expired entries are dropped lazily when get meets them, not by a
 * background task.
 */
package kd.imc.bdm.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内缓存，支持按秒过期
 */
public class CacheHelper {

    private static final Map<String, CacheValue> CACHE = new ConcurrentHashMap<>();

    /**
     * 取缓存值，不存在或已过期时返回null
     */
    public static String get(String key) {
        CacheValue cacheValue = CACHE.get(key);
        if (cacheValue == null) {
            return null;
        }
        if (cacheValue.isExpired()) {
            // The two-argument remove deletes only while the entry is still this expired one, so a
            // fresh value that another thread put meanwhile survives.
            CACHE.remove(key, cacheValue);
            return null;
        }
        return cacheValue.value;
    }

    /**
     * 写入缓存，ttl为过期秒数（小于等于0时不过期）
     */
    public static void put(String key, String value, int ttl) {
        // A null value removes the key instead of storing an entry, so a later get returns null.
        if (value == null) {
            CACHE.remove(key);
            return;
        }
        // Example: ttl 60 at time t gives expireAt t + 60000; the long multiplier keeps large ttl
        // values from overflowing int, and Long.MAX_VALUE means the entry never expires.
        long expireAt = ttl > 0 ? System.currentTimeMillis() + ttl * 1000L : Long.MAX_VALUE;
        CACHE.put(key, new CacheValue(value, expireAt));
    }

    /**
     * 写入不过期的缓存
     */
    public static void put(String key, String value) {
        put(key, value, 0);
    }

    /**
     * 移除缓存
     */
    public static void remove(String key) {
        CACHE.remove(key);
    }

    private static class CacheValue {
        private final String value;
        private final long expireAt;

        CacheValue(String value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }

        boolean isExpired() {
            // An entry counts as expired from the exact millisecond of expireAt onward.
            return System.currentTimeMillis() >= expireAt;
        }
    }
}
