/*
 * AsyncTask-style runner built on RxJava. execute resets the state flags, opens a PublishSubject
 * whose values are relayed to the main thread, runs the pre-execute hooks on the calling thread,
 * and then subscribes doInBackground on the io scheduler. The result or error arrives on the main
 * thread and goes first to the overridable hook, then to the matching action. The flags are shared
 * between the background emitter and the main-thread consumers. cancel sets cancelled so that late
 * results and errors are dropped, and doFinally reports a cancellation only when the run neither
 * succeeded nor failed.
 */
package app.device.download;

import io.reactivex.functions.Consumer;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.Single;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public class ProgressTask<PROGRESS, RESULT> {

    public Function1<? super PROGRESS, Unit> progressAction;
    public Function1<? super RESULT, Unit> resultAction;
    public Function1<? super Throwable, Unit> errorAction;
    public Function0<Unit> preExecuteAction;
    public Function0<Unit> cancelAction;
    /**
     * Recreated on each execute; before the first one it is null and publishProgress drops values.
     */
    public io.reactivex.subjects.PublishSubject<PROGRESS> progressSubject;
    public io.reactivex.disposables.Disposable executionDisposable;
    public io.reactivex.disposables.Disposable subscription;
    public boolean started;
    public boolean succeeded;
    public boolean cancelled;
    public boolean failed;

    // Subclasses supply the work; the base implementation always fails.
    public RESULT doInBackground() throws Exception {
        throw null;
    }

    /**
     * cancelled is set before disposing so the emitter's catch and both consumers see it and stay
     * silent; disposing the execution triggers doFinally, which then reports onCancelled.
     */
    public void cancel() {
        this.cancelled = true;
        io.reactivex.disposables.Disposable current = this.subscription;
        if (current != null) {
            current.dispose();
        }

        current = this.executionDisposable;
        if (current != null) {
            current.dispose();
        }

    }

    public final ProgressTask<PROGRESS, RESULT> setErrorAction(Function1<? super Throwable, Unit> action) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        this.errorAction = action;
        return this;
    }

    /**
     * True only while the current run has a live disposable, has started and was not cancelled;
     * after success or failure started is false, so execute may run again.
     */
    public final boolean isExecuting() {
        io.reactivex.disposables.Disposable current = this.executionDisposable;
        if (current != null) {
            if (current == null) {
                Intrinsics.throwNpe();
            }

            if (!current.isDisposed() && this.started && !this.cancelled) {
                return true;
            }
        }

        return false;
    }

    public final ProgressTask<PROGRESS, RESULT> setProgressAction(Function1<? super PROGRESS, Unit> action) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        this.progressAction = action;
        return this;
    }

    /**
     * May be called from the background thread; the subject's subscriber moves each value to the
     * main thread.
     */
    public final void publishProgress(PROGRESS progress) {
        io.reactivex.subjects.PublishSubject<PROGRESS> subject = this.progressSubject;
        if (subject != null) {
            subject.onNext(progress);
        }

    }

    public ProgressTask<PROGRESS, RESULT> execute() {
        if (this.isExecuting()) {
            // Thrown while a previous run is live and not cancelled; a finished or cancelled task
            // can be executed again.
            throw new IllegalStateException("already started");
        } else {
            final ProgressTask<PROGRESS, RESULT> owner = this;
            this.succeeded = false;
            this.cancelled = false;
            this.failed = false;
            this.started = true;
            io.reactivex.subjects.PublishSubject<PROGRESS> subject = io.reactivex.subjects.PublishSubject.create();
            Intrinsics.checkExpressionValueIsNotNull(subject, "PublishSubject.create<PROGRESS>()");
            this.progressSubject = subject;
            this.subscription = subject.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<PROGRESS>() {
                @Override
                public final void accept(PROGRESS progress) {
                    owner.onProgressUpdate(progress);
                    Function1<? super PROGRESS, Unit> action = progressAction;
                    if (action != null) {
                        action.invoke(progress);
                    }
                }
            }, StackTraceConsumer.INSTANCE);
            // Both pre-execute hooks run synchronously on the thread that called execute, before
            // the background work is subscribed.
            this.onPreExecute();
            Function0<Unit> preAction = this.preExecuteAction;
            if (preAction != null) {
                preAction.invoke();
            }

            this.executionDisposable = Maybe.create(new io.reactivex.MaybeOnSubscribe() {
                @Override
                public final void subscribe(MaybeEmitter emitter) {
                    Intrinsics.checkParameterIsNotNull(emitter, "emitter");
                    try {
                        // RxJava turns a null result into a NullPointerException error.
                        emitter.onSuccess(doInBackground());
                    } catch (Exception e) {
                        // A failure caused by cancellation is swallowed, so the only report is the
                        // one from doFinally.
                        if (!cancelled) {
                            emitter.onError(e);
                        }
                    }
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).unsubscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(new io.reactivex.functions.Action() {
                @Override
                public final void run() {
                    // Ended without result or error: report a cancellation on the main thread.
                    if (!succeeded && !failed) {
                        // Going through a Single moves the report to the main thread even when
                        // cancel disposed the run from another thread; the flag's value is
                        // captured at the moment doFinally runs.
                        Single.just(cancelled).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                            @Override
                            public final void accept(Boolean isCancelled) {
                                if (isCancelled) {
                                    onCancelled();
                                    Function0<Unit> action = cancelAction;
                                    if (action != null) {
                                        action.invoke();
                                    }
                                }
                            }
                        });
                    }
                }
            }).subscribe(new Consumer<RESULT>() {
                @Override
                public final void accept(RESULT result) {
                    if (!cancelled) {
                        // started is cleared and succeeded is set before the callbacks, so
                        // isExecuting is already false inside onPostExecute and doFinally skips
                        // the cancellation report.
                        started = false;
                        succeeded = true;
                        owner.onPostExecute(result);
                        Function1<? super RESULT, Unit> action = resultAction;
                        if (action != null) {
                            action.invoke(result);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable error) {
                    if (!cancelled) {
                        started = false;
                        succeeded = false;
                        // failed stops doFinally from reporting a cancellation for a run that
                        // ended in error.
                        failed = true;
                        owner.onError(error);
                        Function1<? super Throwable, Unit> action = errorAction;
                        if (action != null) {
                            action.invoke(error);
                        }
                    }
                }
            });
            return this;
        }
    }

    public final ProgressTask<PROGRESS, RESULT> setResultAction(Function1<? super RESULT, Unit> action) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        this.resultAction = action;
        return this;
    }

    /**
     * The five hooks below are no-op defaults for subclasses; all but onPreExecute run on the main
     * thread.
     */
    public void onPreExecute() {
    }

    public void onError(Throwable error) {
        Intrinsics.checkParameterIsNotNull(error, "error");
    }

    public void onCancelled() {
    }

    public void onProgressUpdate(PROGRESS progress) {
    }

    public void onPostExecute(RESULT result) {
    }
}
