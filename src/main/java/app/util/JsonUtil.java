/*
 * Holds two shared Gson instances, one that omits null fields and one that writes them. Helpers
 * read the bundled mnc.json asset, build a one-field JSON request body for OkHttp and serialize
 * objects. Static fields initialize in declaration order, so gsonDefault is built by createGson
 * when the class loads.
 */
package app.util;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.ralranix.iot.dm.app.App;

import app.net.api.ObjectTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import kotlin.text.Charsets;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Json解析工具类
 */
public final class JsonUtil {

    public static final JsonUtil INSTANCE = new JsonUtil();

    public static final Gson gson = new Gson();

    public static final Gson gsonDefault = INSTANCE.createGson();

    /**
     * Serializes nulls, unlike the plain gson.
     */
    public static Gson createGson() {
        GsonBuilder gsonbuilder = new GsonBuilder();
        gsonbuilder.serializeNulls();
        Gson result = gsonbuilder.create();
        Intrinsics.checkExpressionValueIsNotNull(result, "gsonbuilder.create()");
        return result;
    }

    public static Gson getGsonDefault() {
        return gsonDefault;
    }

    /**
     * Builds a new Gson on each call. Its ObjectTypeAdapter applies only where the declared type
     * is exactly Map<String, ? extends Object>, as captured by MapTypeToken.
     */
    public static Gson createGsonWithAdapter() {
        GsonBuilder gsonbuilder = new GsonBuilder();
        gsonbuilder.registerTypeAdapter(new MapTypeToken().getType(), new ObjectTypeAdapter());
        Gson result = gsonbuilder.create();
        Intrinsics.checkExpressionValueIsNotNull(result, "GsonBuilder()\n          …apTypeAdapter()).create()");
        return result;
    }

    public static Gson getGson() {
        return gson;
    }

    public static LinkedTreeMap<String, LinkedTreeMap<String, String>> readMncTable() {
        try {
            InputStream inputStream = App.instance.getAssets().open("mnc.json");
            Intrinsics.checkExpressionValueIsNotNull(inputStream, "App.instance.assets.open(\"mnc.json\")");
            // Decodes the asset as UTF-8 through an 8 KB buffer; any I/O or parse failure leaves
            // through sneakyThrow unchanged.
            JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8 *
                    1024));
            // Gson builds JSON objects as LinkedTreeMap here, and that map keeps the order in
            // which the file lists its keys.
            LinkedTreeMap<String, LinkedTreeMap<String, String>> allDatas = (LinkedTreeMap<String, LinkedTreeMap<String, String>>) gson.fromJson(reader, LinkedTreeMap.class);
            return allDatas;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static RequestBody buildJsonBody(String key, boolean state) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // The key is inserted as given: key enable with state false gives {"enable":false}.
        String json = "{\"" + key + "\":" + state + "}";
        Log.d("TAG", "JSON->" + json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Intrinsics.checkExpressionValueIsNotNull(body, "RequestBody.create(okhtt…n; charset=utf-8\"), json)");
        return body;
    }

    public static String toJson(Object any) {
        Intrinsics.checkParameterIsNotNull(any, "any");
        // Uses gsonDefault, so null fields appear as null in the output.
        String json = gsonDefault.toJson(any);
        Intrinsics.checkExpressionValueIsNotNull(json, "gson2.toJson(any)");
        return json;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
