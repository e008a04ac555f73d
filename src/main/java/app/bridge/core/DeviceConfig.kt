/*
 * Keeps a device's custom and debug settings in memory, lets bridge callers read and write them,
 * and uploads the edits to the cloud. Each write updates both the live map and a pending-changes
 * map. Reads turn stored values into the requested type through a Gson JSON round trip. Pending
 * changes are cleared only after the upload call returns without throwing, so a failed upload
 * keeps them for the next attempt.
 */
package app.bridge.core

import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.JsonUtil
import com.google.gson.reflect.TypeToken
import com.ralranix.iot.dm.app.data.net.response.ConfigV2Bean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.LinkedHashMap

class DeviceConfig(
    private val deviceId: String,
    config: ConfigV2Bean
) : JsBridge {
    /**
     * If the config has no custom or debug map, that section starts empty.
     */
    private val custom: HashMap<String, Any?> = config.custom ?: HashMap()
    private val debug: HashMap<String, Any?> = config.debug ?: HashMap()

    /**
     * These hold only keys written since the last upload; a key written twice keeps only its
     * latest value.
     */
    private val customChanges: HashMap<String, Any?> = HashMap()
    private val debugChanges: HashMap<String, Any?> = HashMap()

    override fun put(key: String, value: Any?) {
        debug.put(key, value)
        debugChanges.put(key, value)
    }

    override fun store(key: String, value: Any?) {
        custom.put(key, value)
        customChanges.put(key, value)
    }

    override fun <T> fetch(key: String, clazz: Class<T>): T? {
        val value = custom[key]
        var result: T? = null
        if (value != null) {
            try {
                // Serializing and then parsing turns Gson's generic forms, such as a nested map,
                // into an instance of clazz; if conversion fails, the error is logged and null is
                // returned.
                val json = JsonUtil.createGsonWithAdapter().toJson(value)
                result = JsonUtil.createGsonWithAdapter().fromJson(json, clazz)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    override fun <T> fetchTyped(key: String, clazz: Class<T>): T? {
        // Reads the debug map that put writes, with the same conversion as fetch.
        val value = debug[key]
        var result: T? = null
        if (value != null) {
            try {
                val json = JsonUtil.createGsonWithAdapter().toJson(value)
                result = JsonUtil.createGsonWithAdapter().fromJson(json, clazz)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    // Uploads the pending changes and reports success or failure to the callback.
    override fun setCallback(callback: ((Boolean) -> Unit)?) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    val payload: MutableMap<String, Any?> = LinkedHashMap()
                    // A section with no edits is left out, so with no edits at all an empty object
                    // is still sent.
                    if (customChanges.isNotEmpty()) payload["custom"] = customChanges
                    if (debugChanges.isNotEmpty()) payload["debug"] = debugChanges
                    CloudApiClient.instance.getApi().updateDeviceConfig(deviceId, payload).execute()
                }

                // This runs back on the main thread after the IO block; if an exception is thrown,
                // it is skipped and the changes stay pending.
                customChanges.clear()
                debugChanges.clear()
                callback?.invoke(true)

            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                callback?.invoke(false)
            }
        }
    }

    override fun <T> fetchRaw(key: String): T? {
        val value = custom[key]
        var result: T? = null
        if (value != null) {
            try {
                // A number is narrowed to Int, so 3.0 read from JSON becomes 3; the cast is
                // unchecked, so a wrong T fails at the caller instead.
                result = if (value is Number) {
                    value.toInt() as T?
                } else {
                    value as T?
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    override fun getToken(): String {
        return deviceId
    }

    override fun <T> fetchAs(key: String, typeToken: TypeToken<T>): T? {
        val value = custom[key]
        var result: T? = null
        if (value != null) {
            try {
                val json = JsonUtil.createGsonWithAdapter().toJson(value)
                // A TypeToken keeps generic arguments such as List<Foo>, which a plain Class
                // cannot.
                result = JsonUtil.createGsonWithAdapter().fromJson<T>(json, typeToken.type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }
}
