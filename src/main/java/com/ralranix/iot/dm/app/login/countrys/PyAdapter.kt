package com.ralranix.iot.dm.app.login.countrys

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.client.core.common.shared.login.country.PyEntity

/** Lists entities grouped by the first letter of their sort key, each group under a letter header row. */
abstract class PyAdapter<VH : RecyclerView.ViewHolder>(private val entities: List<PyEntity>) : RecyclerView.Adapter<VH>() {

    /** The header row of one letter group. */
    class LetterEntity(val letter: String) : PyEntity {
        override val pinyin: String
            get() = letter
    }

    /**
     * Header and entity rows in display order. Adapter positions and positionOf refer to this
     * list.
     */
    private val rows = ArrayList<PyEntity>()

    init {
        buildRows()
        // Rebuilds the rows from the entity list whenever the adapter is notified of a change.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only a full notifyDataSetChanged rebuilds. Range notifications leave the rows as
            // they were.
            override fun onChanged() = buildRows()
        })
    }

    private fun buildRows() {
        // Cleared first, so a rebuild does not repeat rows.
        rows.clear()
        // Groups in A..Z order, with entities not starting with a latin letter last under "#".
        for ((letter, group) in entities.groupBy { letterOf(it) }.toSortedMap(compareBy<String>({ it == "#" }, { it }))) {
            // Each group opens with its header row. Letters with no entities get no header.
            rows.add(LetterEntity(letter))
            rows.addAll(group)
        }
    }

    /**
     * Lowercase counts as uppercase, so "china" goes under "C". An empty pinyin, or any other
     * first character, goes under "#".
     */
    private fun letterOf(entity: PyEntity): String {
        val first = entity.pinyin.firstOrNull()?.uppercaseChar()
        return if (first != null && first in 'A'..'Z') first.toString() else "#"
    }

    /** Position of the header row of [letter], or -1 when no entity is listed under it. */
    fun positionOf(letter: String): Int =
        rows.indexOfFirst { it is LetterEntity && it.letter.equals(letter, ignoreCase = true) }

    abstract fun bindItem(holder: VH, entity: PyEntity, position: Int)

    abstract fun bindLetter(holder: VH, entity: LetterEntity, position: Int)

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun createLetterViewHolder(parent: ViewGroup, viewType: Int): VH

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = if (rows[position] is LetterEntity) TYPE_LETTER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        if (viewType == TYPE_LETTER) createLetterViewHolder(parent, viewType) else createItemViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val entity = rows[position]
        if (entity is LetterEntity) bindLetter(holder, entity, position) else bindItem(holder, entity, position)
    }

    private companion object {
        const val TYPE_LETTER = 0
        const val TYPE_ITEM = 1
    }
}
