package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import f.v.d.Intrinsics;

/**
 * Must be given a context through init before any put or get, otherwise every accessor throws an
 * uninitialized-property error.
 */
public final class PreferenceStore {
    public static final PreferenceStore INSTANCE = new PreferenceStore();
    public static SharedPreferences prefs;

    /**
     * Binds the store to the default shared preferences of the given context; calling again just
     * replaces the handle.
     */
    public final void init(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Intrinsics.checkExpressionValueIsNotNull(defaultSharedPreferences, "PreferenceManager.getDef\u2026haredPreferences(context)");
        prefs = defaultSharedPreferences;
    }

    /**
     * Writes go through apply, so they are asynchronous and a read right after sees the in-memory
     * value, not a guaranteed disk write.
     */
    public final void putInt(String key, int value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt(key, value);
            edit.apply();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSP");
        throw null;
    }

    public final int getInt(String key, int value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(key, value);
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSP");
        throw null;
    }

    public final void putLong(String key, long value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putLong(key, value);
            edit.apply();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSP");
        throw null;
    }

    public final long getLong(String key, long defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            return sharedPreferences.getLong(key, defaultValue);
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSP");
        throw null;
    }

    /**
     * A null or empty key is silently ignored instead of throwing, unlike the other setters.
     */
    public final void putString(String key, String value) {
        if (key == null || key.length() == 0) {
            return;
        }
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(key, value);
            edit.apply();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSP");
        throw null;
    }

    /**
     * A null or empty key returns null rather than defaultValue, so callers cannot rely on the
     * default in that case.
     */
    public final String getString(String key, String defaultValue) {
        if (key == null || key.length() == 0) {
            return null;
        }
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, defaultValue);
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSP");
        throw null;
    }

    public final void putBoolean(String key, boolean value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean(key, value);
            edit.apply();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSP");
        throw null;
    }

    /**
     * Returns defaultValue when the key is absent; a key stored with another type makes
     * SharedPreferences throw a ClassCastException.
     */
    public final boolean getBoolean(String key, boolean defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, defaultValue);
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSP");
        throw null;
    }
}
