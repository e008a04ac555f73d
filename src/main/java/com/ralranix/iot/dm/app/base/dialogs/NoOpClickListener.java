/*
 * A stateless one-argument Kotlin function that takes a clicked view and does nothing. It is
 * shared through INSTANCE and passed where a click handler is needed just to consume taps.
 */
package com.ralranix.iot.dm.app.base.dialogs;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * 无操作点击监听器
 */
public final class NoOpClickListener extends Lambda implements Function1 {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public Object invoke(Object view) {
        this.onClick((View) view);
        return Unit.INSTANCE;
    }

    public NoOpClickListener() {
        // Arity 1 tells the Kotlin Lambda base class that the function takes one argument.
        super(1);
    }

    public final void onClick(View it) {
        // 不做任何处理
    }

}
