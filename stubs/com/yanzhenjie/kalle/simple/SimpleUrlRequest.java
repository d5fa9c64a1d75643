/*
 * Stand-in for Kalle's request (Kalle is not served by any Maven registry): a small working
 * replacement. perform sends the request with HttpURLConnection on a worker thread, with the
 * headers of Kalle's config, hands status and body to the config's converter and delivers
 * onResponse, or onException when the connection fails, on the main looper.
 */
package com.yanzhenjie.kalle.simple;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.KalleConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleUrlRequest {

    public static class Api {

        private final String mMethod;
        private final String mUrl;
        private final Map<String, String> mParams = new LinkedHashMap<>();
        JsonBody mBody;

        public Api(String method, String url) {
            mMethod = method;
            mUrl = url;
        }

        public Api param(String key, String value) {
            mParams.put(key, value);
            return this;
        }

        public Api param(String key, int value) {
            return param(key, String.valueOf(value));
        }

        /**
         * Unlike Kalle, there is no Canceller to return and no onStart or onEnd call around the
         * answer.
         */
        public void perform(final SimpleCallback<String> callback) {
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final SimpleResponse<String, String> response = execute();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(response);
                            }
                        });
                    } catch (final Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onException(e);
                            }
                        });
                    }
                }
            }).start();
        }

        private SimpleResponse<String, String> execute() throws Exception {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            String url = mUrl;
            byte[] payload = null;
            String contentType = null;
            if ("GET".equals(mMethod)) {
                url = query.length() == 0 ? mUrl : mUrl + (mUrl.contains("?") ? "&" : "?") + query;
            } else if (mBody != null) {
                payload = mBody.getBytes();
                contentType = mBody.getContentType();
            } else {
                payload = query.toString().getBytes("UTF-8");
                contentType = "application/x-www-form-urlencoded";
            }
            KalleConfig config = Kalle.getConfig();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod(mMethod);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (payload != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    OutputStream out = connection.getOutputStream();
                    out.write(payload);
                    out.close();
                }
                int code = connection.getResponseCode();
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                }
                return config.getConverter().convert(code, body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        }
    }
}
