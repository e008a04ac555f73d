/*
 * Captures the generic type Map<String, ? extends Object> for Gson registration.
 */
package app.util;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

public final class MapTypeToken extends TypeToken<Map<String, ? extends Object>> {
}
