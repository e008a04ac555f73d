/*
 * Adapts a DownloadCallback into the Kotlin function that ProgressTask calls with the finished
 * download.
 */
package app.device.download;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.File;

public final class SuccessCallback extends Lambda implements Function1 {
    public final FileDownloader.DownloadCallback callback;

    public SuccessCallback(FileDownloader.DownloadCallback callback) {
        super(1);
        this.callback = callback;
    }

    public final void notifySuccess(File it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        this.callback.onSuccess(it);
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        // The argument must be a non-null File, which is handed to onSuccess; Unit is returned as
        // the function's result.
        notifySuccess((File) obj);
        return Unit.INSTANCE;
    }
}
