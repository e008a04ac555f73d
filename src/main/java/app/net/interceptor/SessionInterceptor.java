/*
 * OkHttp interceptor that adds a User-Agent to each request, plus a session header when
 * LoginHelper has one. On a 411 reply it closes the response, re-logs in with the stored permit
 * and resends once with the fresh session. Any reply that is still unsuccessful becomes an
 * HttpStatusException carrying the body text.
 */
package app.net.interceptor;

import android.text.TextUtils;
import android.util.Log;

import app.login.domain.LoginHelper;
import app.net.api.exception.AuthRequiredException;
import app.net.api.exception.HttpStatusException;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class SessionInterceptor implements Interceptor {

    /**
     * header() replaces existing values of the same name. A null or empty session adds no session
     * header.
     */
    public final Request addSessionHeader(Request request, String session) {
        Request.Builder builder = request.newBuilder();
        builder.header("User-Agent", "Android");
        if (!TextUtils.isEmpty(session)) {
            builder.header("session", session);
        }
        Request requestWrapper = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(requestWrapper, "builder.build()");
        return requestWrapper;
    }

    public final boolean isSessionExpired(Response response) {
        // Only status 411 counts as expiry; other failures go straight to HttpStatusException.
        boolean expired = response.code() == 411;
        if (expired) {
            Log.d("TAG", "session过期");
        }
        return expired;
    }

    /**
     * Re-logs in with the stored permit. With none stored it does nothing, and the session read
     * afterwards is unchanged.
     */
    public final void clearSession() throws AuthRequiredException {
        String permit = LoginHelper.INSTANCE.getPermit();
        if (permit != null) {
            LoginHelper.INSTANCE.loginWithPermit(permit, false);
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        Request request = chain.request();
        String session = LoginHelper.INSTANCE.getSession();
        Intrinsics.checkExpressionValueIsNotNull(request, "request");
        Response response = chain.proceed(addSessionHeader(request, session));
        Intrinsics.checkExpressionValueIsNotNull(response, "proceed");
        // A failed retry is thrown below like any other failure, so there is at most one retry
        // per call.
        if (!response.isSuccessful() && isSessionExpired(response)) {
            // Closed before proceeding again so the first response's connection is released.
            response.close();
            // The request as first received; headers are applied afresh with the new session.
            Request newRequest = chain.request();
            clearSession();
            String newSession = LoginHelper.INSTANCE.getSession();
            if (newSession != null) {
                Intrinsics.checkExpressionValueIsNotNull(newRequest, "newRequest");
                response = chain.proceed(addSessionHeader(newRequest, newSession));
                Intrinsics.checkExpressionValueIsNotNull(response, "chain.proceed(newBuilder)");
            } else {
                // If re-login left no session, the request fails with IOException instead of
                // retrying.
                throw new IOException("No session available after re-login");
            }
        }
        if (!response.isSuccessful()) {
            ResponseBody body = response.body();
            // Reads the whole body into the exception message. ErrorMessages treats a null body as
            // empty.
            throw new HttpStatusException(response.code(), body != null ? body.string() : null);
        }
        return response;
    }
}
