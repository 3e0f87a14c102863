package com.evsavel.gameservice.network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Plain OkHttp client of the analytics service. When the system property gift3.track.server
 * holds a base URL, each request goes to that host instead of the one it names (path kept).
 */
public class NoEncryptClient {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            HttpUrl target = HttpUrl.parse(System.getProperty("gift3.track.server", ""));
                            if (target != null) {
                                HttpUrl url = request.url().newBuilder().scheme(target.scheme())
                                        .host(target.host()).port(target.port()).build();
                                request = request.newBuilder().url(url).build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
        }
        return client;
    }
}
