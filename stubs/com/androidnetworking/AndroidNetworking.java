// Stand-in for Fast Android Networking (not served by any registry): a form-encoded POST sent on
// a background thread, its reply or error handed to the listener on the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class AndroidNetworking {

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static class PostRequest {

        private final String url;
        private final StringBuilder body = new StringBuilder();
        private final Map<String, String> headers = new LinkedHashMap<>();

        PostRequest(String url) {
            this.url = url;
        }

        public PostRequest addBodyParameter(String key, String value) {
            try {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public PostRequest addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /**
         * In this stub build returns the same builder, while the library's build returns a
         * separate ANRequest.
         */
        public PostRequest build() {
            return this;
        }

        public void getAsString(final StringRequestListener listener) {
            final Handler main = new Handler(Looper.getMainLooper());
            // This stub starts a new thread for every request, whereas the library runs requests
            // on its shared network executor.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String response = send();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(response);
                            }
                        });
                    } catch (final IOException e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(new ANError(e));
                            }
                        });
                    }
                }
            }).start();
        }

        private String send() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                    return in.useDelimiter("\\A").hasNext() ? in.next() : "";
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
