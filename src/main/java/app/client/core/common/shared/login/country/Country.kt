package app.client.core.common.shared.login.country

import android.content.Context
import org.json.JSONArray

/** A country and its international dialing code, sorted and indexed by its name. */
class Country(val name: String, val code: Int) : PyEntity {

    override val pinyin: String
        get() = name

    companion object {
        /** Reads the countries from the asset [fileName] (countries.json when null), sorted by name. */
        fun load(context: Context, fileName: String?): List<Country> {
            // A missing asset throws IOException; use closes the reader even then.
            val text = context.assets.open(fileName ?: "countries.json").bufferedReader().use { it.readText() }
            val array = JSONArray(text)
            // A missing name or code throws JSONException; sortedBy keeps file order for equal
            // names.
            return (0 until array.length())
                .map { array.getJSONObject(it) }
                .map { Country(it.getString("name"), it.getInt("code")) }
                .sortedBy { it.name }
        }
    }
}
