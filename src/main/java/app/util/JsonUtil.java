package app.util;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.ralranix.iot.dm.app.App;

import app.net.api.ObjectTypeAdapter;

import d.e.b.Gson;
import d.e.b.GsonBuilder;
import d.e.b.y.h_2;
import f.a0.Charsets;
import f.v.d.Intrinsics;

import i.MediaType;
import i.RequestBody;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Json解析工具类
 */
public final class JsonUtil {

    /**
     * INSTANCE is declared first so that it already exists when gsonDefault calls createGson
     * during static init.
     */
    public static final JsonUtil INSTANCE = new JsonUtil();

    public static final Gson gson = new Gson();

    public static final Gson gsonDefault = INSTANCE.createGson();

    /**
     * Calls d() on the builder before b() builds the Gson object.
     */
    public final Gson createGson() {
        GsonBuilder gsonbuilder = new GsonBuilder();
        gsonbuilder.d();
        Gson result = gsonbuilder.b();
        Intrinsics.b(result, "gsonbuilder.create()");
        return result;
    }

    public final Gson getGsonDefault() {
        return gsonDefault;
    }

    /**
     * Registers ObjectTypeAdapter for Map<String, ?> through MapTypeToken.
     */
    public final Gson createGsonWithAdapter() {
        GsonBuilder gsonbuilder = new GsonBuilder();
        gsonbuilder.c(new MapTypeToken().e(), new ObjectTypeAdapter());
        Gson result = gsonbuilder.b();
        Intrinsics.b(result, "GsonBuilder()\n          …apTypeAdapter()).create()");
        return result;
    }

    public final Gson getGson() {
        return gson;
    }

    /**
     * Reads the "mnc.json" asset. Any I/O or parse error is rethrown unchecked and not wrapped.
     */
    public final h_2<String, h_2<String, String>> readMncTable() {
        try {
            InputStream inputStream = App.f_4.a().getAssets().open("mnc.json");
            Intrinsics.b(inputStream, "App.instance.assets.open(\"mnc.json\")");
            JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(inputStream, Charsets.a), 8 *
                    1024));
            h_2<String, h_2<String, String>> allDatas = (h_2<String, h_2<String, String>>) gson.g(reader, h_2.class);
            return allDatas;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a one-field body, for example key "on" with true gives {"on":true}. The key is
     * inserted as given, without escaping.
     */
    public final RequestBody buildJsonBody(String key, boolean state) {
        Intrinsics.c(key, "key");
        String json = "{\"" + key + "\":" + state + "}";
        Log.d("TAG", "JSON->" + json);
        RequestBody body = RequestBody.create(MediaType.c("application/json; charset=utf-8"), json);
        Intrinsics.b(body, "RequestBody.create(okhtt…n; charset=utf-8\"), json)");
        return body;
    }

    public final String toJson(Object any) {
        Intrinsics.c(any, "any");
        String json = gsonDefault.r(any);
        Intrinsics.b(json, "gson2.toJson(any)");
        return json;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
