/*
 * Startup menu screen for a route guide. It loads the list of routes ("languages") and the points
 * of each route from Firebase Realtime Database and caches them in preferences. It then lets the
 * user pick a route, switch the interface locale or toggle a high-contrast theme. Firebase
 * callbacks and the start button's checks hand results to a polling loop on the main thread
 * through the flags haveMapFile and setLang, and that loop fills the menu and closes the
 * preloader. The activity field alertDialog always holds the most recent preloader, which the
 * later steps dismiss. Choosing a route ends here by opening MainActivity, DownloadActivity or
 * UpdateActivity, depending on the content version stored for that route's folder.
 */
package pl.renbelio.olkusz.LandingView

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.crashlytics.android.Crashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId

import io.fabric.sdk.android.Fabric
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.ctx

import pl.renbelio.olkusz.BaseView.Base
import pl.renbelio.olkusz.LangSlider.LangMenu
import pl.renbelio.olkusz.MainActivity
import pl.renbelio.olkusz.Models.Language
import pl.renbelio.olkusz.Models.Track
import pl.renbelio.olkusz.R
import pl.renbelio.olkusz.Utils.InternetCheck
import pl.renbelio.olkusz.Utils.ManagePermissions
import pl.renbelio.olkusz.ViewDownload_Update.DownloadActivity
import pl.renbelio.olkusz.ViewDownload_Update.UpdateActivity
import pl.renbelio.olkusz.contrast
import pl.renbelio.olkusz.currentLang
import pl.renbelio.olkusz.currentLangPosition
import pl.renbelio.olkusz.disablePlayer
import pl.renbelio.olkusz.enableBluetooth
import pl.renbelio.olkusz.setLang

/**
 * Every path that leaves this screen for another one first clears the inherited disposable, so the
 * polling loop stops before the instance finishes.
 */
class SlideUpActivity : Base() {

    private lateinit var managePermissions: ManagePermissions
    private lateinit var background: LinearLayout
    private lateinit var slideUpBackground: LinearLayout
    private lateinit var sponsorWrap: LinearLayout

    private lateinit var startBtn: Button
    private lateinit var infoBtn: Button
    private lateinit var contrastBtn: Button

    private lateinit var name: TextView
    private lateinit var title: TextView
    private lateinit var cytate: TextView

    private lateinit var imageViewSponsor: ImageView
    private lateinit var imageLogo: ImageView

    /**
     * Raised by the route callback, or by the offline path when routes were cached earlier; the
     * polling loop consumes it, fills the menu and lowers it again.
     */
    private var haveMapFile = false

    /**
     * Holds the preloader most recently shown by showPreloader or showPreloaderMap; buildDialog,
     * showOflineAlert, checkInternet, setTrackList and the polling loop dismiss it through this
     * field, so it must be assigned before any of them runs.
     */
    var alertDialog: AlertDialog? = null
    var dialogBuilder: AlertDialog.Builder? = null

    /**
     * Reassigned by several methods, so it only means the last node touched; in setLanguageList
     * and setTrackList it still points at the node just registered when the previous listener for
     * that key is removed.
     */
    private lateinit var database: DatabaseReference

    /** This screen's database listeners by node under app_olkusz, removed when it is destroyed. */
    private val listeners = mutableMapOf<String, ValueEventListener>()

    /**
     * Any request code would do, as long as onRequestPermissionsResult compares against the same
     * value.
     */
    private val permissionsRequestCode = 123

    /**
     * Rebuilt on each setLanguageList call, then cleared and refilled by every callback for the
     * language node before it is stored as "routesList".
     */
    var languageArrayFromDatabase: MutableList<Language> = mutableListOf()
    /**
     * Shared by all point listeners: each callback clears and fills whatever list the field holds
     * when it runs, then stores it under its own point key.
     */
    var trackArrayFromDatabase: MutableList<Track> = mutableListOf()

    /**
     * Handed to ManagePermissions, which asks for these at runtime on API 23 and above.
     */
    private val listPermissions: List<String> = listOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.BLUETOOTH
    )


    /**
     * Order matters: the views are found before the listeners and the poller use them, the
     * preloader is shown before checkInternet so it can be dismissed, and the contrast step runs
     * last because setContrast recolors views found above.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        try {
            Fabric.with(this, Crashlytics())
            managePermissions = ManagePermissions(this, listPermissions, permissionsRequestCode, this)
            // Check permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) managePermissions.checkPermissions()

            name = findViewById(R.id.slideUpName)
            background = findViewById(R.id.background)
            slideUpBackground = findViewById(R.id.slideUpBackground)
            sponsorWrap = findViewById(R.id.sponsorWrap)
            title = findViewById(R.id.slideUpTitle)
            cytate = findViewById(R.id.slideUpCytat)
            startBtn = findViewById(R.id.StartBtn)
            infoBtn = findViewById(R.id.AppInfoBtn)
            contrastBtn = findViewById(R.id.contrastBtn)
            imageViewSponsor = findViewById(R.id.imageViewSponsor)
            imageLogo = findViewById(R.id.imageLogo)

            // The key exists once either button of the notification dialog has been pressed, so
            // the first tap only asks about push messages and a later tap starts the route flow.
            startBtn.setOnClickListener {
                if (preferences.has("enable_push_notification")) {

                    // Every stored route whose index equals currentLang starts its own preloader
                    // and confirmation flow; with no match nothing happens.
                    for (language in preferences.getRoute("routesList")) {
                        if (language.index == currentLang) {
                            showPreloaderMap()
                            currentLang = language.index
                            Log.e("was set lang::", currentLang)
                            checkInternetMap(language.folder, language.version, language.id, language.name, language.link)
                            preferences.putString("contentFolder", language.folder)
                        }
                    }

                } else {
                    // Both buttons of this dialog write "enable_push_notification", so it appears
                    // only until the user answers once.
                    buildNotificationDialog().show()
                }

            }

            infoBtn.setOnClickListener {
                this.startActivity(Intent(this, InformationActivity::class.java))
                disposable.clear()
                // The information screen's back starts a new menu, so this one ends here.
                finish()
            }

            contrastBtn.setOnClickListener {
                // Toggles the preference and starts this screen again so onCreate applies or skips
                // the contrast colors. Clearing disposable stops this instance's polling, and the
                // instance ends.
                if (preferences.getBoolean("contrast_version_app")) preferences.putBoolean("contrast_version_app",
                    false
                ) else preferences.putBoolean("contrast_version_app", true)
                startActivity(Intent(this, SlideUpActivity::class.java))
                disposable.clear()
                finish()
            }

            /**
             * Тред который проверяет установленно ли значение языка
             */
            disposable.add(
                Observable.interval(0, 1, TimeUnit.NANOSECONDS, AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // Ticks arrive on the main thread because interval is given that
                        // scheduler, which is why the views and dialogs can be touched here;
                        // subscribeOn does not change where the ticks are emitted.
                        if (haveMapFile) {
                            findViewById<LangMenu>(R.id.main_menu).setItems(preferences.getRoute("routesList"))
                            haveMapFile = false
                            alertDialog!!.dismiss()
                        }
                        // Reads the route at currentLangPosition from the cached list, so that
                        // position must lie inside the stored "routesList"; otherwise the index
                        // lookup throws inside this subscriber.
                        if (setLang) {
                            val language = preferences.getRoute("routesList")[currentLangPosition]
                            val currentLanguage = language.index
                            changeLanguage(currentLanguage)
                            currentLang = currentLanguage
                            setLang = false
                        }
                    }, {})
            )

            // The preloader stays up until a later step dismisses it: the poller after routes
            // arrive, checkInternet on a cached offline start, or setTrackList once the last route
            // is stored.
            showPreloader()
            checkInternet()
        } catch (e: IOException) {
            Log.e("SlideUp.onCreate", e.message)
            return
        } catch (e: Error) {
            Log.e("SlideUp.onCreate", e.message)
            return
        } catch (e: java.lang.Exception) {
            Log.e("SlideUp.onCreate", e.message)
            return
        }

        try {
            // The global contrast flag is read later by the dialog builders, so it is also reset
            // to false here when the preference is off.
            if (preferences.getBoolean("contrast_version_app")) setContrast(true) else contrast = false
        } catch (e: IOException) {
            Log.e("SlideUp.Contrast", e.message)
        } catch (e: Error) {
            Log.e("SlideUp.Contrast", e.message)
        } catch (e: java.lang.Exception) {
            Log.e("SlideUp.Contrast", e.message)
        }
    }


    /**
     * Builds, but does not show, the dialog asking whether to receive push messages; the caller
     * shows it. If styling fails, the failure is logged and the partly set up dialog is still
     * returned.
     */
    @SuppressLint("SetTextI18n")
    private fun buildNotificationDialog(): Dialog {

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.notification_dialog)

        try {

            //contrast
            if (contrast) {
                dialog.findViewById<ImageView>(R.id.notification_image).setImageResource(R.drawable.notification_contrast)
                dialog.findViewById<LinearLayout>(R.id.dialogBackgroungNotification)
                    .setBackgroundColor(resources.getColor(R.color.ContrastBackground500))
            }

            val nButton: Button = dialog.findViewById(R.id.negative_button)
            if (contrast) {
                nButton.setBackgroundResource(R.drawable.contrast_button)
                nButton.setTextColor(nButton.resources.getColor(R.color.ContrastBackground))
            }
            // Declining still writes the key, which is how the start button knows the question was
            // answered.
            nButton.setOnClickListener {
                dialog.dismiss()
                preferences.putBoolean("enable_push_notification", false)
            }
            nButton.text = getString(R.string.close_alert_no)

            val pButton: Button = dialog.findViewById(R.id.positive_button)
            if (contrast) {
                pButton.setBackgroundResource(R.drawable.contrast_button)
                pButton.setTextColor(pButton.resources.getColor(R.color.ContrastBackground))
            }
            pButton.setOnClickListener {
                val token = FirebaseInstanceId.getInstance().token
                // Registers the device under app_olkusz/push, using the token both as the node
                // name and as the stored id; the string template turns a null token into the text
                // "null".
                database = FirebaseDatabase.getInstance().getReference("app_olkusz").child("push").child("$token")
                database.child("id").setValue("$token")
                preferences.putBoolean("enable_push_notification", true)
                dialog.dismiss()
            }
            pButton.text = getString(R.string.close_alert_yes)

            val title: TextView = dialog.findViewById(R.id.titleNotificationDialog)
            if (contrast) {
                title.setTextColor(title.resources.getColor(R.color.ContrastTxt))
            }
            title.text = getString(R.string.notification_dialog_title)

        } catch (e: IOException) {
            Log.e("Notification", e.message)
        } catch (e: Error) {
            Log.e("Notification", e.message)
        } catch (e: java.lang.Exception) {
            Log.e("Notification", e.message)
        }

        return dialog
    }


    /**
     * Builds a dialog that cannot be cancelled, whose picture mirrors the current Bluetooth state;
     * it can only be closed through its button once Bluetooth reports on.
     */
    @SuppressLint("SetTextI18n")
    private fun buildBluetoothDialog(): Dialog {

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.bluetooth_dialog)
        dialog.setCancelable(false)

        try {

            //contrast
            if (contrast) {

                dialog.findViewById<LinearLayout>(R.id.dialogBackgroungBluetooth)
                    .setBackgroundColor(resources.getColor(R.color.ContrastBackground500))
            }

            val title: TextView = dialog.findViewById(R.id.title_bluetooth)
            if (contrast) {
                title.setTextColor(title.resources.getColor(R.color.ContrastTxt))
            }
            title.text = getString(R.string.isBluetooth)

            val bluetoothImage: ImageView = dialog.findViewById(R.id.image_bluetooth)

            // Chooses one of four pictures, on or off, each in a normal or contrast variant.
            if (initBluetooth()) {
                if (contrast) bluetoothImage.setImageResource(R.drawable.on_bluetooth_contrast)
                else bluetoothImage.setImageResource(R.drawable.on_bluetooth)
            } else {
                if (contrast) bluetoothImage.setImageResource(R.drawable.off_bluetooth_contrast)
                else bluetoothImage.setImageResource(R.drawable.off_bluetooth)
            }


            val pButton: Button = dialog.findViewById(R.id.positive_button)
            if (contrast) {
                pButton.setBackgroundResource(R.drawable.contrast_button)
                pButton.setTextColor(pButton.resources.getColor(R.color.ContrastBackground))
            }
            // Checks the adapter again on every press, so after the user returns from the system
            // settings a second press closes the dialog.
            pButton.setOnClickListener {

                val bluetoothImage: ImageView = dialog.findViewById(R.id.image_bluetooth)

                // Only the non-contrast pictures are used here, even when the contrast theme is
                // active.
                if (initBluetooth()) {
                    bluetoothImage.setImageResource(R.drawable.on_bluetooth)
                    dialog.dismiss()
                } else {
                    bluetoothImage.setImageResource(R.drawable.off_bluetooth)
                    val extras = Bundle()
                    // While Bluetooth is off the dialog stays open behind the settings screen,
                    // which is opened with request code 11.
                    ActivityCompat.startActivityForResult(this, Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 11, extras)
                }
            }
            pButton.text = getString(R.string.isBluetoothOK)

        } catch (e: IOException) {
            Log.e("Bluetooth", e.message)
        } catch (e: Error) {
            Log.e("Bluetooth", e.message)
        } catch (e: java.lang.Exception) {
            Log.e("Bluetooth", e.message)
        }
        return dialog
    }


    /**
     * Returns true only when an adapter exists and reports STATE_ON. Off, turning on, turning off
     * or no adapter all give false; with a null adapter the safe call yields null, which equals
     * neither state.
     */
    @SuppressLint("MissingPermission")
    fun initBluetooth(): Boolean {
        var bluetoothAdapter: BluetoothAdapter? = null
        try {
            // BluetoothManager is available from API 18, so versions above 17 get the adapter
            // through it and older ones fall back to the default adapter.
            bluetoothAdapter = if (Build.VERSION.SDK_INT > 17) {
                val bluetoothManager: BluetoothManager = this.applicationContext
                    .getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                bluetoothManager.adapter
            } else {
                BluetoothAdapter.getDefaultAdapter()
            }
        } catch (e: IOException) {
            Log.e("initBluetooth(): Error", e.toString())
        } catch (e: Error) {
            Log.e("initBluetooth(): Error", e.toString())
        } catch (e: java.lang.Exception) {
            Log.e("initBluetooth(): Error", e.toString())
        }
        // If the lookup threw, the adapter stays null and the method answers false.
        if (bluetoothAdapter?.state == BluetoothAdapter.STATE_OFF)
            return false
        else return bluetoothAdapter?.state == BluetoothAdapter.STATE_ON
    }


    /**
     * Only ever applies the contrast theme; the normal colors come from the layout, which is why
     * the contrast button restarts the activity instead of undoing these calls.
     */
    private fun setContrast(contrastPosition: Boolean) {
        contrast = contrastPosition
        contrastBtn.setBackgroundColor(resources.getColor(R.color.ContrastBackground))
        contrastBtn.setText(R.string.kontrast_button_off)

        startBtn.setBackgroundColor(resources.getColor(R.color.ContrastBackground500))
        infoBtn.setBackgroundColor(resources.getColor(R.color.ContrastBackground600))

        startBtn.setTextColor(resources.getColor(R.color.ContrastTxt))
        infoBtn.setTextColor(resources.getColor(R.color.ContrastTxt))

        imageLogo.setImageResource(R.drawable.logo_contrast)

        background.setBackgroundColor(resources.getColor(R.color.ContrastBackground))
        imageViewSponsor.setImageResource(R.drawable.renbelio_contrast)
        slideUpBackground.setBackgroundColor(resources.getColor(R.color.ContrastBackground))
        name.setTextColor(resources.getColor(R.color.ContrastTxt))
        title.setTextColor(resources.getColor(R.color.ContrastTxt))
        cytate.setTextColor(resources.getColor(R.color.ContrastTxt))
        sponsorWrap.setBackgroundColor(resources.getColor(R.color.ContrastBackground))
    }


    /**
     * ManagePermissions decides whether every requested permission was granted; the result is only
     * shown as a toast, and the screen keeps working either way.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Check permissionsRequestCode and result

        if (requestCode == permissionsRequestCode) {
            val isPermissionsGranted = managePermissions.processPermissionsResult(grantResults)

            if (isPermissionsGranted) {
                Toast.makeText(this, "Permissions granted.", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Permissions denied.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Same preloader as showPreloader, shown when a route is chosen; if building it throws, it
     * falls back to showPreloader, so alertDialog still points at a visible dialog.
     */
    @SuppressLint("InflateParams")
    private fun showPreloaderMap() {
        try {
            val dialogLayout = LayoutInflater.from(this).inflate(R.layout.progress_dialog_layout, null)
            dialogBuilder = AlertDialog.Builder(this)
                .setView(dialogLayout)
            alertDialog = dialogBuilder!!.show()
            alertDialog!!.setCancelable(false)
            if (preferences.getBoolean("contrast_version_app")) {
                dialogLayout.setBackgroundColor(resources.getColor(R.color.ContrastBackground))
                val progressBar = dialogLayout.findViewById<ProgressBar>(R.id.progressBar2)
                progressBar.setBackgroundColor(resources.getColor(R.color.ContrastTxt))
                val title = dialogLayout.findViewById<TextView>(R.id.textViewTitle)
                title.setTextColor(resources.getColor(R.color.ContrastTxt))
            }
        } catch (e: Error) {
            showPreloader()
        } catch (e: java.lang.Exception) {
            showPreloader()
        }
    }


    /**
     * The callback gets a boolean connectivity result. Offline, the route can still be chosen when
     * its content folder exists under the app's external files directory; online, it always can.
     * Otherwise an offline alert offers a retry.
     */
    private fun checkInternetMap(folder: String, version: Int, position: Int, title: String, link: String) {
        try {
            InternetCheck { internet ->

                if (!internet) {
                    // Example: folder "Content-4-pl" is looked up as "<external files
                    // dir>/Content-4-pl"; only a directory counts, not a file with that name.
                    val fullFolder = File(applicationContext.getExternalFilesDir(null).toString() + File.separator + folder)
                    if (fullFolder.isDirectory) {
                        buildDialog(folder, version, position, title, link).show()

                        // The Bluetooth dialog is shown after the route dialog, so it sits on top
                        // for the audio-description route.
                        if (title == "Audiodeskrypcja") buildBluetoothDialog().show()

                        // The flag is set to true only for that one folder and reset to false for
                        // every other route.
                        disablePlayer = folder == "Content-4-pl"
                    } else {
                        showOflineAlert(folder, version, position, title, link)
                    }
                } else {
                    try {
                        buildDialog(folder, version, position, title, link).show()
                        if (title == "Audiodeskrypcja") buildBluetoothDialog().show()
                        disablePlayer = folder == "Content-4-pl"
                    } catch (ex: IOException) {
                    }
                }
            }
        } catch (e: IOException) {
            // A thrown exception makes the method call itself again with the same arguments, with
            // no retry limit.
            Log.e("Language.checkInternet", e.message)
            checkInternetMap(folder, version, position, title, link)
            Log.e("Language.checkInternet", e.message)
        } catch (e: Error) {
            checkInternetMap(folder, version, position, title, link)
            Log.e("Language.checkInternet", e.message)
        } catch (e: java.lang.Exception) {
            checkInternetMap(folder, version, position, title, link)
            Log.e("Language.checkInternet", e.message)
        }
    }


    /**
     * Closes the preloader, then shows a dialog that cannot be cancelled; its only button runs
     * checkInternetMap again, which may show the dialog once more while still offline.
     */
    private fun showOflineAlert(folder: String, version: Int, position: Int, title: String, link: String) {
        try {
            // Requires alertDialog to be set; the local alertDialog below hides the field, so the
            // field keeps pointing at the dismissed preloader.
            alertDialog!!.dismiss()
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.dont_internet_and_data))
            builder.setCancelable(false)
            builder.setPositiveButton(
                getString(R.string.close_alert_yes),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        checkInternetMap(folder, version, position, title, link)
                    }
                })

            // Each failure above makes the method call itself again, without limit.
            val alertDialog = builder.create()
            alertDialog.show()
        } catch (e: IOException) {
            Log.e("Language.OflineAlert", e.message)
            showOflineAlert(folder, version, position, title, link)
            Log.e("Language.OflineAlert", e.message)
        } catch (e: Error) {
            showOflineAlert(folder, version, position, title, link)
            Log.e("Language.OflineAlert", e.message)
        } catch (e: java.lang.Exception) {
            showOflineAlert(folder, version, position, title, link)
            Log.e("Language.OflineAlert", e.message)
        }
    }


    /**
     * Builds the route confirmation dialog and dismisses the current preloader as a side effect,
     * even before it is shown. The positive button saves the route position and then chooses the
     * next screen by comparing version with the version stored under the folder key.
     */
    @SuppressLint("SetTextI18n")
    private fun buildDialog(folder: String, version: Int, position: Int, title: String, link: String): Dialog {

        val dialog = Dialog(this)
        // Needs alertDialog to be non-null, which showPreloaderMap guarantees on the start-button
        // path.
        alertDialog!!.dismiss()
        dialog.setContentView(R.layout.select_lang_dialog)

        try {
            val message: TextView = dialog.findViewById(R.id.massage)
            message.text = getString(R.string.select_lang_alert) + " " + title + " ?"

            val nButton: Button = dialog.findViewById(R.id.negative_button)
            nButton.setOnClickListener { dialog.dismiss() }
            nButton.text = getString(R.string.close_alert_no)

            val pButton: Button = dialog.findViewById(R.id.positive_button)
            pButton.setOnClickListener {
                // position is the route's id field as passed by the start button, not its index in
                // the list.
                preferences.putInt("userRoute", position)
                // Example: stored 3 and version 3 open MainActivity; stored 3 and version 4 open
                // UpdateActivity; no stored value opens DownloadActivity. A stored value above
                // version matches no branch, so no screen opens, though the lines after the
                // branches still run.
                if (preferences.has(folder) && version == preferences.getInt(folder)) {
                    startMainActivity()
                } else if (preferences.has(folder) && version > preferences.getInt(folder)) {
                    val intent = Intent(pButton.context, UpdateActivity::class.java)
                    intent.putExtra("folder", folder)
                    intent.putExtra("link", link)
                    intent.putExtra("version", version.toString())
                    // Stops the polling loop before this instance finishes, so the poller no
                    // longer touches this screen's views or dialogs.
                    disposable.clear()
                    startActivity(intent)
                    finish()

                } else if (!preferences.has(folder)) {
                    val intent = Intent(pButton.context, DownloadActivity::class.java)
                    intent.putExtra("folder", folder)
                    intent.putExtra("link", link)
                    intent.putExtra("version", version.toString())
                    disposable.clear()
                    startActivity(intent)
                    finish()
                }

                // Also stops polling on the MainActivity branch, and when no branch matched.
                disposable.clear()
                // Blocks a second press from starting another screen while this one is finishing.
                pButton.isClickable = false
                // The global flag is only set here and only for that route; this method never
                // clears it.
                if (title == "Audiodeskrypcja") enableBluetooth = true
            }
            pButton.text = getString(R.string.close_alert_yes)

            if (preferences.getBoolean("contrast_version_app")) {
                dialog.findViewById<LinearLayout>(R.id.dialogBackgroung)
                    .setBackgroundColor(resources.getColor(R.color.ContrastBackground500))
                dialog.findViewById<TextView>(R.id.massage).setTextColor(resources.getColor(R.color.ContrastTxt))
            }

        } catch (e: IOException) {
            Log.e("Language.DialogLang", e.message)
        } catch (e: Error) {
            Log.e("Language.DialogLang", e.message)

        } catch (e: java.lang.Exception) {
            Log.e("Language.DialogLang", e.message)
        }

        return dialog

    }


    /** метод  перехрда в основну активность */
    fun startMainActivity() {
        // The caller, buildDialog, clears the disposable after this returns.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }


    /** метод меняющий локализацию приложения */
    private fun changeLanguage(languageCode: String) {
        // Example: "en" gives Locale("en"); the codes "pltwo" and "plad" both map to Polish.
        var locale = Locale(languageCode)
        if (languageCode == "pltwo" || languageCode == "plad") locale = Locale("pl")
        val res = ctx.resources
        val dm = res.displayMetrics
        val config = res.configuration
        config.locale = locale
        // Changes the configuration of the shared resources in place, so strings read afterwards,
        // including those in changeString, come in the new locale.
        res.updateConfiguration(config, dm)
        changeString()
    }


    /**
     * Reloads every visible text from resources after a locale change; the contrast button label
     * depends on the current theme preference.
     */
    private fun changeString() {
        name.text = getString(R.string.lead)
        title.text = getString(R.string.app_name)
        cytate.text = getString(R.string.lead_text)
        startBtn.setText(R.string.start_game)
        infoBtn.setText(R.string.app_info)
        if (preferences.getBoolean("contrast_version_app"))
            contrastBtn.setText(R.string.kontrast_button_off) else
            contrastBtn.setText(R.string.kontrast_button)
    }


    /**
     * Shows an indefinite progress dialog that cannot be cancelled and stores it in alertDialog
     * for later dismissal.
     */
    @SuppressLint("InflateParams")
    private fun showPreloader() {
        try {
            val dialogLayout = LayoutInflater.from(this).inflate(R.layout.progress_dialog_layout, null)
            dialogBuilder = AlertDialog.Builder(this)
                .setView(dialogLayout)
            alertDialog = dialogBuilder!!.show()
            alertDialog!!.setCancelable(false)
            if (preferences.getBoolean("contrast_version_app")) {
                dialogLayout.setBackgroundColor(resources.getColor(R.color.ContrastBackground))
                val progressBar = dialogLayout.findViewById<ProgressBar>(R.id.progressBar2)
                progressBar.setBackgroundColor(resources.getColor(R.color.ContrastTxt))
                val title = dialogLayout.findViewById<TextView>(R.id.textViewTitle)
                title.setTextColor(resources.getColor(R.color.ContrastTxt))
            }

        } catch (e: IOException) {
            Log.e("SlideUp.showPreloader", e.message)
            // On any failure the method calls itself again, with no retry limit.
            showPreloader()

        } catch (e: Error) {
            Log.e("SlideUp.showPreloader", e.message)
            showPreloader()

        } catch (e: java.lang.Exception) {
            Log.e("SlideUp.showPreloader", e.message)
            showPreloader()
        }
    }


    /**
     * Online, the routes are fetched from the database. Offline, a connection dialog appears if
     * routes were never stored; otherwise the cached list is used through haveMapFile.
     */
    private fun checkInternet() {
        try {

            InternetCheck { internet ->
                if (!internet) {
                    // The flag is set to true in setTrackList once the last route's points are
                    // stored; until then an offline start cannot continue.
                    if (!preferences.getBoolean("routs_file_was_downloading")) {
                        showConectionDialog()
                    } else {
                        // Writes the value that is already true, then lets the poller fill the
                        // menu from the cached "routesList" and closes the preloader.
                        preferences.putBoolean("routs_file_was_downloading", true)
                        alertDialog!!.dismiss()
                        haveMapFile = true
                    }
                } else try {
                    setLanguageList()
                } catch (e: IOException) {
                }
            }

        } catch (e: IOException) {
            Log.e("checkInternet(): Error", e.toString())
            checkInternet()
        } catch (e: Error) {
            Log.e("checkInternet(): Error", e.toString())
            checkInternet()
        } catch (e: java.lang.Exception) {
            Log.e("checkInternet(): Error", e.toString())
            checkInternet()
        }
    }


    /**
     * Registers one listener on app_olkusz/language. Each update rebuilds the route list, marks
     * the entry matching currentLang as selected and stores the list under "routesList" with its
     * size under "routeCount". It then raises haveMapFile and reloads the points.
     */
    private fun setLanguageList() {
        try {
            // Registration failures are ignored without logging.
            languageArrayFromDatabase = ArrayList()
            database = FirebaseDatabase.getInstance().getReference("app_olkusz").child("language")

            // addValueEventListener stays registered until onDestroy, and replaces an earlier one.
            // Every later change under "language" rebuilds the list, stores it again, raises
            // haveMapFile and calls setTrackList again.
            listeners.put("language", database.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // The list is cleared first, so an empty or missing node stores an empty list
                    // and a routeCount of zero.
                    languageArrayFromDatabase.clear()
                    if (snapshot.exists()) {
                        for (snap in snapshot.children) {
                            val language = snap.getValue(Language::class.java)
                            languageArrayFromDatabase.add(language!!)
                        }
                    }

                    // After this loop, sortByDescending moves the selected entry to the front and
                    // keeps the others in their order. Example: pl, en, de with currentLang "en"
                    // become en, pl, de.
                    for (language in languageArrayFromDatabase) {
                        language.itemImage = getLanguageFlag(language.index)
                        language.selectedImage = getLanguageFlagSelected(language.index)
                        //установливаем выбраный язык
                        if (language.index == currentLang) language.isSelected = true else language.isSelected = false
                    }

                    //Перемещаем выбраный язык вначало масиива
                    if (languageArrayFromDatabase.size > 1) languageArrayFromDatabase.sortByDescending { it.isSelected }
                    preferences.putInt("routeCount", languageArrayFromDatabase.size)
                    preferences.putRoute("routesList", languageArrayFromDatabase)
                    haveMapFile = true
                    setTrackList()
                }

                override fun onCancelled(error: DatabaseError) {}
            }))?.let { database.removeEventListener(it) }
        } catch (e: Error) {
        } catch (e: java.lang.Exception) {
        }
    }


    /**
     * Registers one listener per route point node, numbered 1 to routeCount. Each callback stores
     * that node's tracks under "<point>_route" with their playback flags reset.
     */
    private fun setTrackList() {
        try {
            // With routeCount zero the loop does nothing, and the check below looks for "0_route".
            val routeCount = preferences.getInt("routeCount")
            // Example: routeCount 3 registers nodes 1, 2 and 3 and stores "1_route", "2_route" and
            // "3_route".
            for (point in 1 until (routeCount + 1)) {
                // Replaced on every pass, so only the list from the last pass stays in the field
                // that all callbacks share.
                trackArrayFromDatabase = ArrayList()
                database = FirebaseDatabase.getInstance().getReference("app_olkusz").child("points").child("$point")

                // Each point's listener replaces the one that an earlier call registered.
                listeners.put("points/$point", database.addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // Each callback clears the shared list before filling it, so every stored
                        // route reflects only the node that triggered that callback.
                        trackArrayFromDatabase.clear()
                        if (snapshot.exists()) {
                            for (snap in snapshot.children) {
                                val track = snap.getValue(Track::class.java)
                                trackArrayFromDatabase.add(track!!)
                            }
                        }

                        for (track in trackArrayFromDatabase) {
                            track.isEnabled = true
                            track.map = true
                            track.isPlaying = false
                            track.isChosen = false
                            track.isBeacon = false
                        }
                        // Stored under the point number; MainActivity and the download screens are
                        // not shown reading these keys here.
                        preferences.putMap("${point}_route", trackArrayFromDatabase)
                    }

                    override fun onCancelled(error: DatabaseError) {}
                }))?.let { database.removeEventListener(it) }
            }

            // Database callbacks arrive later on the main thread, so this check only sees routes
            // stored by earlier callbacks or earlier runs, not those being fetched now.
            if (preferences.has("${routeCount}_route")) {
                preferences.putBoolean("routs_file_was_downloading", true)
                alertDialog!!.dismiss()
            }

        } catch (e: Error) {
        } catch (e: java.lang.Exception) {
        }

    }


    /**
     * Shown when there is no connection and nothing cached; its button repeats checkInternet, so
     * the dialog can come back while still offline.
     */
    private fun showConectionDialog() {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.isConected))
            builder.setCancelable(false)
            // The preloader from onCreate stays open underneath, so the retry can dismiss it once
            // routes arrive.
            builder.setPositiveButton("Ok", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    checkInternet()
                }
            })

            val alertDialog = builder.create()
            alertDialog.show()

        } catch (e: IOException) {
            Log.e("SlideUp.Conection", e.message)
            showConectionDialog()
        } catch (e: Error) {
            Log.e("SlideUp.Conection", e.message)
            showConectionDialog()
        } catch (e: java.lang.Exception) {
            Log.e("SlideUp.Conection", e.message)
            showConectionDialog()
        }
    }


    /**
     * Maps a route index to its flag picture; "pltwo" reuses the Polish flag.
     */
    private fun getLanguageFlag(lang: String): Int {

        when (lang) {
            "pl" -> return R.drawable.pl
            "en" -> return R.drawable.en
            "fr" -> return R.drawable.fr
            "de" -> return R.drawable.de
            "ru" -> return R.drawable.ru
            "he" -> return R.drawable.he
            "ad" -> return R.drawable.ad
            "hi" -> return R.drawable.hi
            "cz" -> return R.drawable.cz
            "it" -> return R.drawable.it
            "ua" -> return R.drawable.ua
            "si" -> return R.drawable.si
            "pltwo" -> return R.drawable.pl
        }
        // Any other index, including "plad", falls back to the Polish flag.
        return R.drawable.pl
    }


    private fun getLanguageFlagSelected(lang: String): Int {

        when (lang) {
            "pl" -> return R.drawable.pl_change
            "en" -> return R.drawable.en_change
            "fr" -> return R.drawable.fr_change
            "de" -> return R.drawable.de_change
            "ru" -> return R.drawable.ru_change
            "he" -> return R.drawable.he_change
            "ad" -> return R.drawable.ad_change
            "hi" -> return R.drawable.hi_change
            "cz" -> return R.drawable.cz_change
            "it" -> return R.drawable.it_change
            "ua" -> return R.drawable.ua_change
            "si" -> return R.drawable.si_change
            "pltwo" -> return R.drawable.pl_change
        }
        // Same fallback for the selected-state picture.
        return R.drawable.pl_change
    }


    /**
     * super is not called; finish alone closes the screen.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Each stored node key is resolved again under app_olkusz, including slash paths such as
     * "points/2", so the listener is removed from the node where it was added.
     */
    override fun onDestroy() {
        for ((node, listener) in listeners) {
            FirebaseDatabase.getInstance().getReference("app_olkusz").child(node).removeEventListener(listener)
        }
        super.onDestroy()
    }

}
