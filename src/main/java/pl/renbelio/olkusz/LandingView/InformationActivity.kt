/*
 * Shows the app's information screen. onCreate inflates the layout, binds the views and their
 * click handlers, and writes the installed version name into the version label. If the contrast
 * preference is on, it then recolours the screen. The logo opens a web page in an external app,
 * and both the menu button and the system back key return to SlideUpActivity and close this
 * screen.
 */
package pl.renbelio.olkusz.LandingView

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout

import java.io.IOException

import pl.renbelio.olkusz.BaseView.BaseActivity
import pl.renbelio.olkusz.R

class InformationActivity : BaseActivity() {

    private lateinit var renbelio : ImageView
    private lateinit var rl_menu : RelativeLayout
    private lateinit var drawer_layout : DrawerLayout
    private lateinit var topBar : RelativeLayout
    private lateinit var info_title : TextView
    private lateinit var ScrollWrap : LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.menu_fragment_info)
        // initViews must run before setContrast, because setContrast reads the lateinit fields
        // that initViews assigns.
        initViews()

        val manager = applicationContext.packageManager
        val info : PackageInfo
        try {
            // Flags 0 asks for basic package data only. A failed lookup is printed, and the
            // version label keeps its layout text.
            info = manager.getPackageInfo(this.packageName, 0)
            val versionNumber = info.versionName
            val version = findViewById<TextView>(R.id.version)
            version.text = versionNumber
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

       // The preference is read through BaseActivity's getPreferences. Anything thrown while
       // reading it or recolouring, Errors included, is logged under one tag, and onCreate still
       // completes.
       try {
           if(getPreferences().getBoolean("contrast_version_app")) {
                setContrast()
           }
       }catch (e : IOException ) {
           Log.e("SlideUp.Contrast", e.message)
       }catch (e : Error ) {
           Log.e("SlideUp.Contrast", e.message)
       }catch (e : Exception ) {
           Log.e("SlideUp.Contrast", e.message)
       }
    }

    /**
     * Swaps backgrounds, text colours and logo images for their contrast resources; views not held
     * in fields are looked up by id on each call.
     */
    private fun setContrast(){

        drawer_layout.setBackgroundColor(resources.getColor(R.color.ContrastBackground600))
        topBar.setBackgroundColor(resources.getColor(R.color.ContrastBackground500))
        info_title.setTextColor(resources.getColor(R.color.ContrastTxt))
        ScrollWrap.setBackgroundDrawable(resources.getDrawable(R.drawable.button_contrast))
        findViewById<TextView>(R.id.textViewTitle).setTextColor(resources.getColor(R.color.ContrastTxt))
        findViewById<ImageView>(R.id.imageLogo).setImageResource(R.drawable.logo_contrast)
        findViewById<ImageView>(R.id.imageLogoInfoRenbelio).setImageResource(R.drawable.renbelio_contrast)
        findViewById<TextView>(R.id.copiright).setTextColor(resources.getColor(R.color.ContrastTxt))
        findViewById<TextView>(R.id.version).setTextColor(resources.getColor(R.color.ContrastTxt))
        findViewById<ImageView>(R.id.backImage).setImageResource(R.drawable.burger_back_contrast)
    }

    private fun initViews() {
        renbelio = findViewById(R.id.imageLogoInfoRenbelio)
        rl_menu = findViewById(R.id.rl_menu)
        drawer_layout = findViewById(R.id.drawer_layout)
        topBar = findViewById(R.id.topBar)
        info_title = findViewById(R.id.info_title)
        ScrollWrap = findViewById(R.id.ScrollWrap)

        renbelio.setOnClickListener {
            openWeb("https://www.sightseeing.example")
        }

        // The menu button in the top bar leads back the same way as the system back key.
        rl_menu.setOnClickListener {
            onBackPressed()
        }
    }

    private fun openWeb(link: String) {
        val web = try {
            Uri.parse(link)
        }catch (e : ActivityNotFoundException) {
            Uri.parse("NOTHING")
        }
        val intent = Intent(Intent.ACTION_VIEW, web)
        // If no installed app can handle the view intent, the exception is swallowed and the tap
        // does nothing.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * Starts SlideUpActivity explicitly and finishes, so this screen is removed instead of going
     * through the default back handling.
     */
    override fun onBackPressed() {
        val intent = Intent(this, SlideUpActivity::class.java)
        startActivity(intent)
        finish()
    }
}
