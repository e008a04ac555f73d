/*
 * Shows a scrollable country list with index-letter rows and a side bar of letters, and hands the
 * chosen country's dial code back to the fragment that opened this screen. Countries are loaded
 * into loadedCountries, copied into countryList, and wrapped in CAdapter, which binds both country
 * rows and letter rows. Dragging on the side bar shows the current letter in an overlay and
 * scrolls the list so that letter's row is at the top. Tapping a country sets an OK result that
 * carries its code, then pops this fragment.
 */
package com.ralranix.iot.dm.app.login.ui

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.login.countrys.LetterHolder
import com.ralranix.iot.dm.app.login.countrys.PyAdapter
import com.ralranix.iot.dm.app.login.countrys.SideBar
import com.ralranix.iot.dm.app.login.countrys.VH
import app.client.core.common.shared.login.country.Country
import app.client.core.common.shared.login.country.PyEntity

class FragmentCountry : BaseBackFragment() {

    /**
     * The list handed to CAdapter; it is filled from loadedCountries rather than loaded directly.
     */
    private val countryList:ArrayList<Country> =ArrayList()
    /**
     * Holds the full result of Country.load for this view.
     */
    private val loadedCountries:ArrayList<Country> =ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_country
    }

    override fun getTitle(): String {
        return getString(R.string.country_region)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both lists belong to the fragment instance, not the view, so clearing them first keeps a
        // recreated view from adding every country a second time.
        loadedCountries.clear()
        loadedCountries.addAll(Country.load(context!!,null))

        countryList.clear()
        countryList.addAll(loadedCountries)

        val adapter =CAdapter(countryList)

        val layoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.rvPick).layoutManager =layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvPick).adapter =adapter
        requireView().findViewById<RecyclerView>(R.id.rvPick).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        // Append "#" after the existing index letters
        requireView().findViewById<SideBar>(R.id.side).addLetter("#", requireView().findViewById<SideBar>(R.id.side).letters.size)


        // The same adapter and layoutManager instances bound to the RecyclerView above are
        // captured here, so scrolling acts on the list that is shown.
        requireView().findViewById<SideBar>(R.id.side).setOnLetterChangeListener(object : SideBar.OnLetterChangeListener{
            override fun onLetterChanged(letter: String) {

                requireView().findViewById<TextView>(R.id.tvLetter).visibility =View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvLetter).text =letter

                // positionOf gives -1 when the list has no row for that letter; the overlay still
                // shows the letter, but the list does not move.
                val position = adapter.positionOf(letter)
                if (position != -1) {
                    // An offset of 0 puts the matching row flush with the top of the list instead
                    // of just bringing it into view.
                    layoutManager.scrollToPositionWithOffset(position, 0)
                }
            }

            override fun onLetterReleased() {

                // GONE hides the overlay and frees its space until the next drag.
                requireView().findViewById<TextView>(R.id.tvLetter).visibility =View.GONE
            }
        })
    }

    /**
     * Country rows and letter rows are bound and created through separate overrides.
     */
    inner class CAdapter constructor(entities: List<PyEntity>) : PyAdapter<RecyclerView.ViewHolder>(entities) {
        override fun bindItem(holder: RecyclerView.ViewHolder, entity: PyEntity, position: Int) {

            // Both casts assume item rows come from createItemViewHolder and every item entity is
            // a Country; anything else throws ClassCastException.
            val cH = holder as VH
            val country =entity as Country
            cH.nameView.text =country.name
            // A country with code 86 is shown as "+86".
            cH.codeView.text ="+${country.code}"

            cH.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val data =Bundle()
                    // The caller reads the chosen code as an int under the key "country_code".
                    data.putInt("country_code",country.code)

                    // The result is set before pop so it is in place when this fragment leaves the
                    // stack.
                    setFragmentResult(Activity.RESULT_OK,data)
                    pop()
                }
            })
        }

        override fun bindLetter(holder: RecyclerView.ViewHolder, entity: PyAdapter.LetterEntity, position: Int) {
            val letterHolder = holder as LetterHolder
            letterHolder.text.text = entity.letter.toUpperCase()
        }

        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            return VH(layoutInflater.inflate(R.layout.item_country_large_padding, parent, false))
        }

        override fun createLetterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            return LetterHolder(layoutInflater.inflate(R.layout.item_letter, parent, false))
        }
    }
}
