package app.client.core.common.shared.login.country

/** An entity listed under the first letter of its latin (pinyin) sort key. */
interface PyEntity {
    /**
     * Country returns its name here, so indexing uses the name's letters.
     */
    val pinyin: String
}
