/*
 * Adapts a DownloadCallback to a Kotlin one-argument function, so ProgressTask's errorAction
 * forwards each failure to onError.
 */
package app.device.download;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ErrorCallback extends Lambda implements Function1 {
    public final FileDownloader.DownloadCallback callback;

    public ErrorCallback(FileDownloader.DownloadCallback callback) {
        super(1);
        this.callback = callback;
    }

    public final void notifyError(Throwable it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        this.callback.onError(it);
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        // The argument is cast to Throwable and must be non-null; the function's result is always
        // Unit.
        notifyError((Throwable) obj);
        return Unit.INSTANCE;
    }
}
