/*
 * Builds the app's single CloudApi once, when the class is loaded, and hands it out through
 * getApi. The static block sets connect, read and write timeouts, adds the session interceptor,
 * picks a base URL from the DEBUG preference and registers two converters. The null-writing
 * converter is registered first so that it can claim the bodies of methods marked SerializeNulls,
 * and every other body falls through to the plain Gson converter.
 */
package app.net.api;

import app.net.interceptor.HttpLogger;
import app.net.interceptor.SessionInterceptor;

import app.prefs.PreferenceStore;

import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import retrofit2.Converter;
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
        builder.connectTimeout(25L, unit);
        builder.readTimeout(60L, unit);
        builder.writeTimeout(60L, unit);
        builder.addInterceptor(new SessionInterceptor());
        // The DEBUG preference is read only here, during class initialization, so changing it
        // afterwards does not move the already built api to the other server.
        String baseUrl = ServerAddress.resolve(PreferenceStore.INSTANCE.getBoolean("DEBUG", false) ? "https://dev.iot.example/fm/" : "https://app.iot.example/");
        Retrofit retrofit = (new Retrofit.Builder()).baseUrl(baseUrl).addConverterFactory(new SerializeNullsFactory()).addConverterFactory(GsonConverterFactory.create()).client(builder.build()).build();
        api = retrofit.create(CloudApi.class);
    }

    /** Writes the body of a call marked {@link SerializeNulls} with its null values; other bodies go to the next converter. */
    private static final class SerializeNullsFactory extends Converter.Factory {
        private final Converter.Factory gson = GsonConverterFactory.create(new GsonBuilder().serializeNulls().create());

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            for (Annotation a : methodAnnotations) {
                if (a instanceof SerializeNulls) return gson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
            }
            // Returning null tells Retrofit that this factory declines, so Retrofit asks the next
            // registered factory, the plain Gson converter, which leaves null fields out.
            return null;
        }
    }

    public final CloudApi getApi() {
        return api;
    }
}
