/*
 * Receives each line from OkHttp's logging interceptor and passes it to LogPrinter.logLong under
 * the tag "TAG". A null line throws through Kotlin's Intrinsics.throwNpe.
 */
package app.net.interceptor;

import app.util.LogPrinter;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        if (message == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        LogPrinter.instance.logLong("TAG", message);
    }
}
