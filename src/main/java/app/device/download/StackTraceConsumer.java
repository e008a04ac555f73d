package app.device.download;

import e.a.e0.f_2;

/**
 * Error handler for progress subscriptions that only prints the stack trace.
 */
public final class StackTraceConsumer<T> implements f_2<Throwable> {
    public static final StackTraceConsumer INSTANCE = new StackTraceConsumer<>();

    StackTraceConsumer() {
    }

    @Override
    public final void accept(Throwable it) {
        it.printStackTrace();
    }
}
