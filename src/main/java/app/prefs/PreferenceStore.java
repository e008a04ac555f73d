/*
 * Wraps the application's default SharedPreferences behind static typed getters and setters. init
 * must run first with a Context to load the shared instance into prefs; until then every get and
 * put throws an uninitialized-property exception naming "mSP". Writes go through edit().apply(),
 * which updates memory at once and saves to disk in the background, so a read right after a put
 * already sees the new value. Only the string methods tolerate a null or empty key, treating it as
 * a no-op.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

public final class PreferenceStore {
    public static final PreferenceStore INSTANCE = new PreferenceStore();
    /**
     * Shared by every method; stays null until init runs, and a later init replaces it.
     */
    public static SharedPreferences prefs;

    /**
     * Any Context works, since the default preferences file is the same for the whole application.
     */
    public static void init(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Intrinsics.checkExpressionValueIsNotNull(defaultSharedPreferences, "PreferenceManager.getDef\u2026haredPreferences(context)");
        prefs = defaultSharedPreferences;
    }

    /**
     * A null key is rejected by the parameter check before prefs is read.
     */
    public static void putInt(String key, int value) {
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

    /**
     * value is returned when the key is absent; a stored value of another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static int getInt(String key, int value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(key, value);
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSP");
        throw null;
    }

    public static void putLong(String key, long value) {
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

    public static long getLong(String key, long defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            return sharedPreferences.getLong(key, defaultValue);
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSP");
        throw null;
    }

    /**
     * A null or empty key returns without writing and without the init check; a null value passed
     * on to putString removes the key.
     */
    public static void putString(String key, String value) {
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

    public static String getString(String key, String defaultValue) {
        // A null or empty key returns null rather than defaultValue, and skips the init check.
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

    public static void putBoolean(String key, boolean value) {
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
     * Unlike the string methods, a null key here fails the parameter check with an exception.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, defaultValue);
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSP");
        throw null;
    }
}
