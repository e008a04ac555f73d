/*
 * Adapts a DownloadCallback into the Kotlin function that ProgressTask calls with each progress
 * value.
 */
package app.device.download;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ProgressCallback extends Lambda implements Function1 {
    public final FileDownloader.DownloadCallback callback;

    public ProgressCallback(FileDownloader.DownloadCallback callback) {
        super(1);
        this.callback = callback;
    }

    public final void notifyProgress(int it) {
        this.callback.onProgress(it);
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        // Values arrive boxed; casting to Number and taking intValue turns the published Integer
        // back into an int.
        notifyProgress(((Number) obj).intValue());
        return Unit.INSTANCE;
    }
}
