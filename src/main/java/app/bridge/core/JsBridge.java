/*
 * Declares a key-based data bridge: store and put values, and read them back raw, by Class or by
 * Gson TypeToken. It also supplies a token and takes a Boolean callback.
 */
package app.bridge.core;

import com.google.gson.reflect.TypeToken;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface JsBridge {

    void store(String key, Object data);

    void put(String key, Object data);

    String getToken();

    <T> T fetch(String key, Class<T> cls);

    <T> T fetchTyped(String key, Class<T> cls);

    void setCallback(Function1<? super Boolean, Unit> call);

    <T> T fetchRaw(String key);

    <T> T fetchAs(String key, TypeToken<T> type);

    /**
     * Holds only a shared INSTANCE and declares no other members.
     */
    final class Holder {
        public static final Holder INSTANCE = new Holder();
    }
}
