/*
 * Stand-in for Kalle's disk cache (Kalle is not served by any Maven registry): plain, caches nothing.
 */
package com.yanzhenjie.kalle.simple.cache;

public class DiskCacheStore {

    public static Builder newBuilder(String directory) {
        return new Builder();
    }

    public static class Builder {
        public DiskCacheStore build() {
            return new DiskCacheStore();
        }
    }
}
