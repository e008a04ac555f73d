/*
 * Builds a Retrofit service of any interface against a caller-given base URL, with a 20-second
 * connect timeout, body-level HTTP logging and the plain Gson converter.
 */
package app.net.api;

import app.net.interceptor.HttpLogger;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ServiceFactory {
   public static final ServiceFactory instance = new ServiceFactory();

   /**
    * Each call builds a fresh OkHttpClient and Retrofit, and nothing is cached between calls.
    */
   public final <T> T createService(String url, Class<T> clzz) {
      HttpLoggingInterceptor logger = new HttpLoggingInterceptor(new HttpLogger());
      logger.setLevel(HttpLoggingInterceptor.Level.BODY);
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.connectTimeout(20L, TimeUnit.SECONDS);
      builder.addInterceptor(logger);
      OkHttpClient client = builder.build();
      Retrofit retrofit = (new Retrofit.Builder()).baseUrl(ServerAddress.resolve(url)).addConverterFactory(GsonConverterFactory.create()).client(client).build();
      return retrofit.create(clzz);
   }
}
