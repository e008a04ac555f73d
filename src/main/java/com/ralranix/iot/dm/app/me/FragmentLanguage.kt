/*
 * Lets the user pick one of three app languages, report the choice to the cloud API and restart
 * the app in it. The stored "app_language" code is mapped to a button index, highlightButton keeps
 * selectedIndex and the button styling in step, and the complete button runs applyLanguage. That
 * either pops the screen when nothing changed or calls reportLanguage, which saves the code,
 * switches the locale and relaunches MainActivity only after the server call returns without an
 * exception.
 */
package com.ralranix.iot.dm.app.me

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.prefs.PreferenceStore
import app.util.AppUtils
import com.ralranix.iot.dm.app.App
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.home.MainActivity
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentLanguage : BaseBackFragment() {

    override fun getTitle(): String {
        return getString(R.string.language)
    }

    /**
     * Language code stored when the screen opened, compared with the chosen code to decide whether
     * a server update is needed.
     */
    private var selectedLanguage: String? = null
    /**
     * Starts at -1 so the first highlightButton call always applies styling; indexes 0, 1 and 2
     * match the zh, en and ja buttons.
     */
    private var selectedIndex = -1
    private lateinit var languageButtons: Array<CommonShapeButton>


    private fun applyLanguage() {
        // For example, index 2 gives "ja"; if the stored code was already "ja", the screen just
        // pops with no network call.
        val language = when (selectedIndex) {
            0 -> "zh"
            1 -> "en"
            2 -> "ja"
            else -> "zh"
        }

        if (selectedLanguage != language) {
            reportLanguage(language)
        } else {
            pop()
        }
    }

    private fun reportLanguage(language: String) {
        showLoading()
        GlobalScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {

                    val registrationId =
                        PreferenceStore.getString("registrationId", null)

                    // The server is sent selectedIndex rather than the code string.
                    CloudApiClient
                        .api
                        .updateLanguage(
                            platform = "android",
                            appLanguageType = selectedIndex,
                            registrationId = registrationId
                        )
                        .execute()
                }
                dismissLoading()
                // Saved only after the request returns, so a failed request leaves the previous
                // language in place.
                PreferenceStore.putString("app_language", language)
                AppUtils.changeLanguage(App.instance, language)

                val intent = Intent(requireContext(), MainActivity::class.java)
                intent.putExtra("POSITION", 3)
                // Clearing the task restarts the activity stack under the new locale.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)

            } catch (e: Exception) {
                dismissLoading()
                ErrorMessages.instance.showError(e)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        selectedLanguage =
            PreferenceStore.getString("app_language", "en")
        // Runs after onViewCreated, so languageButtons is already set. An unrecognised stored code
        // highlights index 0, so pressing complete then sends "zh" because it differs from the
        // stored value.
        when (selectedLanguage) {
            "zh" -> highlightButton(0)
            "en" -> highlightButton(1)
            "ja" -> highlightButton(2)
            else -> highlightButton(0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnRight: Button = requireView().findViewById(R.id.btn_Right)
        btnRight.text = getText(R.string.complete)
        btnRight.visibility = View.VISIBLE


        val btnZh = requireView().findViewById<CommonShapeButton>(R.id.btn_Zh)
        val btnEn = requireView().findViewById<CommonShapeButton>(R.id.btn_En)
        val btnJa = requireView().findViewById<CommonShapeButton>(R.id.btn_Ja)
        languageButtons = arrayOf(btnZh, btnEn, btnJa)


        btnZh.setOnClickListener { highlightButton(0) }
        btnEn.setOnClickListener { highlightButton(1) }
        btnJa.setOnClickListener { highlightButton(2) }
        btnRight.setOnClickListener { applyLanguage() }
    }

    private fun highlightButton(index: Int) {
        // Re-tapping the selected button returns early without restyling.
        if (selectedIndex == index) return

        selectedIndex = index
        languageButtons.forEachIndexed { i, btn ->
            if (i == index) {
                // Only the selected button gets the right-side check icon and highlight colour;
                // the others lose the icon.
                btn.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.my_icon_selected,
                    0
                )
                btn.setTextColor(resources.getColor(R.color.colorBtn))
            } else {
                btn.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
                btn.setTextColor(resources.getColor(R.color.colorTextLight))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_language
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
