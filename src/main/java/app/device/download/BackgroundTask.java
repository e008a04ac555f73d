/*
 * Runs a subclass's doInBackground on RxJava's io scheduler and hands its result or exception to
 * the main thread, first to an optional TaskCallback and then to the optional successAction or
 * errorAction. The running flag keeps execute from starting a second run while one is live. cancel
 * clears that flag and disposes the subscription. doFinally calls cancel after every outcome, so
 * the same task can be executed again once it has finished.
 */
package app.device.download;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class BackgroundTask<RESULT> {
    /**
     * Handle of the live subscription made by execute; cancel disposes it and sets it back to
     * null.
     */
    public io.reactivex.disposables.Disposable disposable;
    public TaskCallback<RESULT> callback;
    public boolean running;
    public Function1<? super RESULT, Unit> successAction;
    public Function1<? super Throwable, Unit> errorAction;

    public BackgroundTask() {
    }

    /**
     * Called on an io thread; an Exception thrown here reaches onFailure and errorAction instead
     * of a result.
     */
    public abstract RESULT doInBackground() throws Exception;

    public void cancel() {
        // Cleared before the dispose check, so the task counts as stopped even when there is no
        // live subscription.
        this.running = false;
        io.reactivex.disposables.Disposable current = this.disposable;
        if (!(current == null || current.isDisposed())) {
            current.dispose();
            this.disposable = null;
        }

    }

    /**
     * Returns this for chaining; the callback field is read at each event, so a callback set later
     * still receives the events that follow.
     */
    public final BackgroundTask<RESULT> setCallback(TaskCallback<RESULT> callback) {
        this.callback = callback;
        return this;
    }

    public final void execute() {
        // A call while a run is live does nothing.
        if (!this.running) {
            this.running = true;

            try {
                // Work runs on a background scheduler, callbacks arrive on the main thread.
                this.disposable = Single.create(new SingleOnSubscribe() {
                    @Override
                    public final void subscribe(SingleEmitter it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");

                        try {
                            // RxJava drops onSuccess after disposal and turns a null result into a
                            // NullPointerException error.
                            it.onSuccess(doInBackground());
                        } catch (Exception e) {
                            if (!it.isDisposed()) {
                                it.onError(e);
                            }
                        }
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
                    @Override
                    public final void accept(io.reactivex.disposables.Disposable subscribed) {
                        // Runs on the main thread: the later subscribeOn(mainThread) carries the
                        // subscription through this operator, while the earlier subscribeOn(io)
                        // moves only the source work.
                        TaskCallback<RESULT> current = callback;

                        if (current != null) {
                            current.onPrepare();
                        }
                    }
                }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public final void run() {
                        // Runs after success, error or disposal and resets running, which is what
                        // lets execute start again.
                        cancel();
                    }
                }).subscribe(new Consumer<RESULT>() {
                    @Override
                    public final void accept(RESULT result) {
                        TaskCallback<RESULT> current = callback;

                        if (current != null) {
                            current.onResult(result);
                        }

                        Function1<? super RESULT, Unit> action = successAction;

                        if (action != null) {
                            action.invoke(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable error) {
                        error.printStackTrace();
                        TaskCallback<RESULT> current = callback;

                        if (current != null) {
                            // getMessage may be null, for example for an exception created without
                            // a message.
                            current.onFailure(error.getMessage());
                        }

                        Function1<? super Throwable, Unit> action = errorAction;

                        if (action != null) {
                            action.invoke(error);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public interface TaskCallback<RESULT> {
        public void onPrepare();

        public void onResult(RESULT result);

        public void onFailure(String message);
    }
}
