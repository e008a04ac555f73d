/*
 * Adapts a no-argument callback into a Lambda that runs it and returns Unit when invoked.
 */
package app.ui.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConfirmCallback extends Lambda<Unit> implements Function0<Unit> {
    public final Function0<Unit> $callback;

    @Override
    public Unit invoke() {
        invokeCallback();
        return Unit.INSTANCE;
    }

    public final void invokeCallback() {
        this.$callback.invoke();
    }

    /**
     * The 0 given to Lambda is its arity: invoke takes no arguments.
     */
    public ConfirmCallback(Function0<Unit> function0) {
        super(0);
        this.$callback = function0;
    }
}
