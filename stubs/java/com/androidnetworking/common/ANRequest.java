// Stand-in for the Fast Android Networking library: a GET request, run on a worker thread.
// HTTP status >= 400, an I/O failure or an unreadable JSON body goes to onError.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each GET runs on a shared pool of four threads, and its string result, parsed JSON or ANError is
 * posted back to the main looper.
 */
public class ANRequest {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;

    ANRequest(String url) {
        this.url = url;
    }

    public void getAsString(final StringRequestListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = fetch();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(body);
                        }
                    });
                } catch (final ANError error) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
            }
        });
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    listener.onError(new ANError("parseError", e));
                    return;
                }
                listener.onResponse(json);
            }

            @Override
            public void onError(ANError anError) {
                listener.onError(anError);
            }
        });
    }

    private String fetch() throws ANError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(encode(url)).openConnection();
            connection.setRequestProperty("User-Agent", "Android");
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new ANError("responseFromServerError " + code, null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (ANError e) {
            throw e;
        } catch (Exception e) {
            throw new ANError("connectionError", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Percent-encodes what a raw URL may carry (spaces, quotes, non-ASCII), as an HTTP client's URL parser does.
    private static String encode(String raw) throws IOException {
        StringBuilder out = new StringBuilder();
        for (byte b : raw.getBytes("UTF-8")) {
            int c = b & 0xff;
            if (c <= ' ' || c >= 0x7f || "\"'<>\\^`{|}".indexOf(c) >= 0) {
                out.append(String.format("%%%02X", c));
            } else {
                out.append((char) c);
            }
        }
        return out.toString();
    }

    public static class GetRequestBuilder {

        private final String url;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /**
         * This stub drops the tag, unlike the library, which keeps it so that requests can be
         * cancelled by tag.
         */
        public GetRequestBuilder setTag(Object tag) {
            return this;
        }

        /**
         * This stub ignores the priority, unlike the library, which uses it to order queued
         * requests.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url);
        }
    }
}
