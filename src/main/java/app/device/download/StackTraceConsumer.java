/*
 * Error handler that prints each received throwable's stack trace; ProgressTask uses its shared
 * INSTANCE for the progress stream.
 */
package app.device.download;

import io.reactivex.functions.Consumer;

public final class StackTraceConsumer<T> implements Consumer<Throwable> {
    public static final StackTraceConsumer INSTANCE = new StackTraceConsumer<>();

    StackTraceConsumer() {
    }

    @Override
    public final void accept(Throwable it) {
        it.printStackTrace();
    }
}
