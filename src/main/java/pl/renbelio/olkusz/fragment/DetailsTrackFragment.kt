/*
 * Shows one track's detail page, with its title, HTML description, optional picture and a
 * three-choice quiz, and asks the main activity to play the track. onViewCreated configures the
 * WebView once, and onShown must run after it for each position, because onShown fills the views,
 * loads saved attempts and attaches the answer listeners. The fields question, correct,
 * prefAnswer1 and prefAnswer2 mirror the quiz state kept in preferences, where -1 means none.
 * onAnswer updates points and stored attempts, and setBackgrounds derives each button's enabled
 * state and drawable from those fields.
 */
package pl.renbelio.olkusz.fragment

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import pl.renbelio.olkusz.BaseView.BaseFragment
import pl.renbelio.olkusz.R
import pl.renbelio.olkusz.contentFolder
import pl.renbelio.olkusz.contrast
import pl.renbelio.olkusz.getAnswer1
import pl.renbelio.olkusz.getAnswer2
import pl.renbelio.olkusz.setAnswer1
import pl.renbelio.olkusz.setAnswer2
import pl.renbelio.olkusz.setCorrectAnswer
import java.io.File
import java.io.IOException

class DetailsTrackFragment : BaseFragment() {
    override fun getLayout() = layout

    private val layout = R.layout.fragment_details

    /**
     * Index into getTracks() for the track on screen; onShown sets it from the position.
     */
    private var question: Int = -1
    /**
     * Index 0–2 of the right answer, or -1 when the track has no quiz.
     */
    private var correct: Int = -1
    /**
     * This holds the first stored attempt, and prefAnswer2 holds the second; any negative value
     * means that attempt has not been made yet.
     */
    private var prefAnswer1: Int = -1
    private var prefAnswer2: Int = -1

    /**
     * Set in onViewCreated; onShown and its description loading depend on it being set already.
     */
    lateinit var webView : WebView
    lateinit var imageDescription : ImageView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        webView = view.findViewById(R.id.descView)

        val webSetting: WebSettings = webView.settings
        webSetting.javaScriptEnabled = true
        webSetting.setAppCacheEnabled(true)
        webSetting.cacheMode = WebSettings.LOAD_DEFAULT
        webSetting.setAppCachePath(context!!.cacheDir.getPath())
        webSetting.blockNetworkImage = false
        webSetting.loadsImagesAutomatically = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) webSetting.safeBrowsingEnabled = true
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.mediaPlaybackRequiresUserGesture = false
        webSetting.domStorageEnabled = true
        webSetting.setSupportMultipleWindows(true)
        webSetting.allowContentAccess = true
        webSetting.setGeolocationEnabled(true)
        webSetting.allowUniversalAccessFromFileURLs = false
        webSetting.allowFileAccessFromFileURLs = false
        webSetting.allowFileAccess = true
        webView.setFitsSystemWindows(true)
        // Links inside the description are not followed.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            // Returning true tells the WebView the URL was handled, so the load is dropped.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                return true
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onShown(position: Int) {
        try {

            if (preferences.getBoolean("contrast_version_app")) {
                requireView().findViewById<NestedScrollView>(R.id.scrollView).setBackgroundColor(
                    resources.getColor(R.color.ContrastBackground)
                )
                requireView().findViewById<TextView>(R.id.nameTitle).setTextColor(
                    resources.getColor(R.color.ContrastTxt)
                )
            }

            question = position
            // The saved attempts are read back, so a revisited question shows its earlier state
            // and keeps its scoring position.
            prefAnswer1 = preferences.getAnswer1(question)
            prefAnswer2 = preferences.getAnswer2(question)

            // The view scrolls back to its top offset, so each showing starts at the beginning of
            // the page.
            requireView().findViewById<NestedScrollView>(R.id.scrollView).scrollTo(
                0,
                requireView().findViewById<NestedScrollView>(R.id.scrollView).top
            )

            imageDescription = requireView().findViewById<ImageView>(R.id.imageDesc)

            // The pager position is used directly as the track index.
            val track = getTracks()[question]

            requireView().findViewById<TextView>(R.id.nameTitle).text = track.name
            // An empty main description hides the WebView even in contrast mode. Otherwise
            // contrast mode shows description_contrast, or hides the view if that is empty, and
            // normal mode shows description.
            when {
                track.description!!.isEmpty() -> {
                    webView.visibility = View.GONE
                }
                contrast -> {
                    when {
                        track.description_contrast!!.isEmpty() -> {
                            webView.visibility = View.GONE
                        }
                        else -> {
                            webView.visibility = View.VISIBLE
                            webView.loadData(track.description_contrast,"text/html; charset=utf-8", "UTF-8")
                        }
                    }
                }
                else -> {
                    webView.visibility = View.VISIBLE
                    webView.loadData(track.description,"text/html; charset=utf-8", "UTF-8")
                }
            }

            correct = track.correct
            // A track without a quiz hides the puzzle title and all three answer buttons;
            // otherwise their texts are filled from the track.
            if (correct == -1) {
                requireView().findViewById<TextView>(R.id.puzzleTitle).visibility = View.GONE
                requireView().findViewById<Button>(R.id.answer1).visibility = View.GONE
                requireView().findViewById<Button>(R.id.answer2).visibility = View.GONE
                requireView().findViewById<Button>(R.id.answer3).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.puzzleTitle).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.answer1).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.answer2).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.answer3).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.puzzleTitle).text = track.puzzle

                requireView().findViewById<Button>(R.id.answer1).text = track.answerA
                requireView().findViewById<Button>(R.id.answer2).text = track.answerB
                requireView().findViewById<Button>(R.id.answer3).text = track.answerC
            }

            // This runs after correct and both attempts are loaded, so the buttons reflect the
            // stored answers.
            setBackgrounds()

            mainActivity?.playTrack(track, track.stringWithLeadingZeros)
            Log.e(track.stringWithLeadingZeros, "Posi")

            // The picture path is the external files dir, then contentFolder, then
            // /Content/Pictures/, then the id padded to two digits. For example, id 7 gives
            // 07.jpg, id 12 gives 12.jpg and id 123 gives 123.jpg.
            val filename: String = File(context!!.getExternalFilesDir(null).toString() + File.separator + contentFolder + "/Content/Pictures/" + (if (track.id < 10) "0" else "")  + "${track.id}.jpg").toString()

            if (File(filename).exists()) {
                imageDescription.visibility = View.VISIBLE
                imageDescription.setImageDrawable(Drawable.createFromPath(filename))
            }
            else {
                imageDescription.visibility = View.GONE
            }
        }
        catch (e: IOException) {
            imageDescription.visibility = View.GONE
            return
        }
        catch (e: Error) {
            imageDescription.visibility = View.GONE
            return
        }
        catch (e: Exception) {
            imageDescription.visibility = View.GONE
            return
        }

        // The listeners are reattached on every showing; indices 0, 1 and 2 match the values held
        // in correct.
        requireView().findViewById<Button>(R.id.answer1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onAnswer(0)
            }
        } )

        requireView().findViewById<Button>(R.id.answer2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onAnswer(1)
            }
        } )

        requireView().findViewById<Button>(R.id.answer3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onAnswer(2)
            }
        } )
    }

    /**
     * Points are checked before this attempt is stored, so the slot test still sees the earlier
     * state. For example, with correct 0 and a first attempt of 1 (so prefAnswer1 is 1 and
     * prefAnswer2 is -1), clicking 0 adds 2 points and then stores 0 as prefAnswer2. A right first
     * attempt adds 3, and once both slots are used no points are added.
     */
    private fun onAnswer(position: Int) {
            if (correct == position) {
                preferences.setCorrectAnswer(question)

                val points = preferences.getInt("points")

                // Three points for a correct first answer, two for a correct second one.
                if (prefAnswer1 < 0)
                    preferences.putInt("points", points + 3)
                else if (prefAnswer2 < 0)
                    preferences.putInt("points", points + 2)

            }

            // Only the first free slot takes the attempt, and after two attempts nothing more is
            // stored.
            if (prefAnswer1 < 0) {
                prefAnswer1 = position
                preferences.setAnswer1(question, prefAnswer1)
            }
            else if (prefAnswer2 < 0) {
                prefAnswer2 = position
                preferences.setAnswer2(question, prefAnswer2)
            }

            setBackgrounds()
    }

    @SuppressLint("LogNotTimber")
    private fun setBackgrounds() {
        // The question is finished when the first attempt was right or a second attempt exists.
        // For a track without a quiz, correct and prefAnswer1 are both -1, so doneQuestion is
        // true.
        var doneQuestion = false

        if (correct == prefAnswer1 || prefAnswer2 >= 0)
            doneQuestion = true

        Log.d("Details", "correct $correct; prefAnswer1 $prefAnswer1; prefAnswer2 $prefAnswer2; doneQuestion $doneQuestion")


        // Each button is disabled once the question is finished or that index was already chosen.
        // For example, with correct 2, prefAnswer1 0 and prefAnswer2 -1, answer1 is disabled while
        // answer2 and answer3 stay enabled.
        requireView().findViewById<Button>(R.id.answer1).isEnabled = !doneQuestion && prefAnswer1 != 0 && prefAnswer2 != 0
        requireView().findViewById<Button>(R.id.answer2).isEnabled = !doneQuestion && prefAnswer1 != 1 && prefAnswer2 != 1
        requireView().findViewById<Button>(R.id.answer3).isEnabled = !doneQuestion && prefAnswer1 != 2 && prefAnswer2 != 2

            // The drawable is chosen in priority order: correct if this index is the right one and
            // was chosen, incorrect if chosen but wrong, default if still enabled, and unselected
            // otherwise. It reads isEnabled from the lines above, so those must run first; in the
            // example above, answer1 turns incorrect and the others stay default.
            requireView().findViewById<Button>(R.id.answer1).background =
                if (correct == 0 && (correct == prefAnswer1 || correct == prefAnswer2))
                    resources.getDrawable(R.drawable.answer_correct_button)
                else if (correct != 0 && (prefAnswer1 == 0 || prefAnswer2 == 0))
                    resources.getDrawable(R.drawable.answer_incorrect_button)
                else if (requireView().findViewById<Button>(R.id.answer1).isEnabled)
                    resources.getDrawable(R.drawable.answer_default_button)
                else
                    resources.getDrawable(R.drawable.answer_unselected_button)

            requireView().findViewById<Button>(R.id.answer2).background =
                if (correct == 1 && (correct == prefAnswer1 || correct == prefAnswer2))
                    resources.getDrawable(R.drawable.answer_correct_button)
                else if (correct != 1 && (prefAnswer1 == 1 || prefAnswer2 == 1))
                    resources.getDrawable(R.drawable.answer_incorrect_button)
                else if (requireView().findViewById<Button>(R.id.answer2).isEnabled)
                    resources.getDrawable(R.drawable.answer_default_button)
                else
                    resources.getDrawable(R.drawable.answer_unselected_button)

            requireView().findViewById<Button>(R.id.answer3).background =
                if (correct == 2 && (correct == prefAnswer1 || correct == prefAnswer2))
                    resources.getDrawable(R.drawable.answer_correct_button)
                else if (correct != 2 && (prefAnswer1 == 2 || prefAnswer2 == 2))
                    resources.getDrawable(R.drawable.answer_incorrect_button)
                else if (requireView().findViewById<Button>(R.id.answer3).isEnabled)
                    resources.getDrawable(R.drawable.answer_default_button)
                else
                    resources.getDrawable(R.drawable.answer_unselected_button)
    }

    /**
     * Has no body, so hiding the page leaves the fields and views as they were.
     */
    fun onHidden() {
    }

}
