/*
 * Builds one OkHttp client builder with 60-second connect and read timeouts and a 20 MiB disk
 * cache in the app cache directory, and lets subclasses turn it into Gson-backed Retrofit service
 * proxies. auth and getService both add to the same kept builder, so interceptors added by earlier
 * calls stay on every client built later, and auth must be called before getService to affect that
 * client.
 */
package de.brarifen.android.base.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.brarifen.android.base.api.BasicAuthInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This class creates a Retrofit instance that can then be used by subclasses.
 *
 */

public class BaseApiManager {

    private static final int READ_TIMEOUT = 60;
    private static final int CONNECT_TIMEOUT = 60;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, the most the cache keeps on disk.
     */
    private static final int CACHE_SIZE = 20 * 1024 * 1024;

    /**
     * Kept across calls, so each getService builds from everything added so far.
     */
    protected OkHttpClient.Builder mHttpClient;
    private Cache mCache;

    public BaseApiManager(Context context) {
        mHttpClient = new OkHttpClient.Builder();
        mHttpClient.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        mHttpClient.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);

        mCache = new Cache(context.getCacheDir(), CACHE_SIZE);
    }

    protected void auth(String username, String password) {
        // Add basic auth
        mHttpClient.addInterceptor(new BasicAuthInterceptor(username, password));
    }

    /**
     * Logging and caching are added to the shared builder before it is built, so they also carry
     * into later calls.
     */
    protected Object getService(Class serviceClass, String baseUrl, boolean isLogged,
                                boolean isCached) {
        // Log requests to console
        if (isLogged) {
            HttpLoggingInterceptor loggingInterceptor =
                    new HttpLoggingInterceptor();
            // BODY logs headers and full request and response bodies.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            mHttpClient.addInterceptor(loggingInterceptor);
        }

        // Add caching
        if (isCached) {
            mHttpClient.cache(mCache);
        }

        // Build Retrofit instance
        Gson gson =
                new GsonBuilder().create();
        // Retrofit rejects a base URL whose path does not end in "/".
        Retrofit retrofit =
                new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create(gson)).client(mHttpClient.build()).build();
        // Returns a proxy the caller must cast to the serviceClass type.
        return retrofit.create(serviceClass);
    }

    public interface Listener {
        void onFinish();
    }
}
