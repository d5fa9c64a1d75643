/*
 * Stand-in for Kalle's configuration (Kalle is not served by any Maven registry): keeps the
 * headers every request sends and the converter that turns an answer into a SimpleResponse.
 * Cookie store, cache store, network and interceptors are taken and not used.
 */
package com.yanzhenjie.kalle;

import com.yanzhenjie.kalle.connect.BroadcastNetwork;
import com.yanzhenjie.kalle.connect.http.LoggerInterceptor;
import com.yanzhenjie.kalle.cookie.DBCookieStore;
import com.yanzhenjie.kalle.simple.Converter;
import com.yanzhenjie.kalle.simple.cache.DiskCacheStore;

import java.util.LinkedHashMap;
import java.util.Map;

public final class KalleConfig {

    private final Map<String, String> mHeaders;
    private final Converter mConverter;

    private KalleConfig(Builder builder) {
        mHeaders = builder.mHeaders;
        mConverter = builder.mConverter;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public Converter getConverter() {
        return mConverter;
    }

    public static final class Builder {
        private final Map<String, String> mHeaders = new LinkedHashMap<>();
        private Converter mConverter;

        public Builder cookieStore(DBCookieStore cookieStore) {
            return this;
        }

        public Builder cacheStore(DiskCacheStore cacheStore) {
            return this;
        }

        public Builder network(BroadcastNetwork network) {
            return this;
        }

        public Builder addInterceptor(LoggerInterceptor interceptor) {
            return this;
        }

        public Builder converter(Converter converter) {
            mConverter = converter;
            return this;
        }

        public Builder addHeader(String key, String value) {
            // A repeated key replaces its value here, where Kalle's addHeader keeps both.
            mHeaders.put(key, value);
            return this;
        }

        public KalleConfig build() {
            return new KalleConfig(this);
        }
    }
}
