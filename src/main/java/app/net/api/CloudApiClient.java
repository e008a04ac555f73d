package app.net.api;

import app.net.interceptor.HttpLogger;
import app.net.interceptor.SessionInterceptor;

import app.prefs.PreferenceStore;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class CloudApiClient {
    public static final CloudApiClient instance = new CloudApiClient();
    public static CloudApi api;
    static {
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor(new HttpLogger());
        logger.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Uploads and slow queries get 60 s to read or write, beyond the 25 s allowed to connect.
        builder.connectTimeout(25L, unit);
        builder.readTimeout(60L, unit);
        builder.writeTimeout(60L, unit);
        // The logger built above is never added here, so this client logs nothing.
        builder.addInterceptor(new SessionInterceptor());
        String baseUrl = ServerAddress.resolve(PreferenceStore.INSTANCE.getBoolean("DEBUG", false) ? "https://dev.iot.example/fm/" : "https://app.iot.example/");
        Retrofit retrofit = (new Retrofit.Builder()).baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(builder.build()).build();
        api = retrofit.create(CloudApi.class);
    }

    /**
     * Returns the shared static instance, so every caller uses the same client.
     */
    public final CloudApi getApi() {
        return api;
    }
}
