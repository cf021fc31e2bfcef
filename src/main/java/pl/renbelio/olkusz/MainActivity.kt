/*
 * Hosts the main screen: a view pager of track pages, a hidden details fragment, a bottom player
 * and a slide-up settings panel, and opens a track's details when the user reaches it. Arrival is
 * detected in one of two ways, chosen by enableBluetooth in onCreate: beacon ranging matches a
 * beacon's major number against track ids, or fused location updates compare the device's distance
 * from each track against its radius. Both paths end in onOpenDetails, which shows the details
 * fragment and marks the track, while onCloseDetails hides it and refreshes the current pager
 * page; openDetails records which of the two states the screen is in. Playback runs in a bound
 * MediaService: setMediaPlaybackService must build mediaConnection in onCreate before onStart
 * binds with it, and destroyService unbinds and stops it on exit.
 */
package pl.renbelio.olkusz

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager

import com.estimote.coresdk.observation.region.RegionUtils
import com.estimote.coresdk.observation.region.beacon.BeaconRegion
import com.estimote.coresdk.recognition.packets.Beacon
import com.estimote.coresdk.service.BeaconManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

import java.io.IOException
import java.util.UUID

import pl.renbelio.olkusz.Adapters.ViewPagerAdapter
import pl.renbelio.olkusz.BaseView.BaseActivity
import pl.renbelio.olkusz.BaseView.BaseFragment
import pl.renbelio.olkusz.LandingView.SlideUpActivity
import pl.renbelio.olkusz.Models.Track
import pl.renbelio.olkusz.Utils.MediaService
import pl.renbelio.olkusz.fragment.BottomPlayerFragment
import pl.renbelio.olkusz.fragment.DetailsTrackFragment

@SuppressLint("Registered")
class MainActivity : BaseActivity(), BeaconManager.BeaconRangingListener {

    /**
     * Created only in setBeaconManager, which runs only when enableBluetooth is set, so onDestroy
     * checks isInitialized before disconnecting.
     */
    private lateinit var beaconManager: BeaconManager

    /**
     * Called by the beacon SDK with the beacons ranged in a scan cycle; a null list is skipped,
     * and each beacon goes through parseBeacon, so several matching beacons in one cycle each
     * schedule their own details opening.
     */
    override fun onBeaconsDiscovered(beaconRegion: BeaconRegion?, beacons: MutableList<Beacon>?) {
        Log.e(TAG, "Beacons?.forEach@ ")
        beacons?.forEach { beacon ->
            Log.e(TAG, "Beacons?.forEach@ ${beacon.major}" )
            parseBeacon(beacon)
        }
    }

    private fun setBeaconManager() {
        beaconManager = BeaconManager(this)

        Log.i(
            TAG, "Beacon manager - setting (Scan time: ${SCAN_PERIOD_MILIS}, wait time: ${
                WAIT_TIME_MILIS
            })"
        )

        // A 3000 ms scan with a 0 ms wait makes foreground scan cycles follow each other with no
        // pause between them.
        beaconManager.setForegroundScanPeriod(
            SCAN_PERIOD_MILIS,
            WAIT_TIME_MILIS
        )
    }

    /**
     * Must run after setBeaconManager. Ranging cannot start until the service connection is ready,
     * so the region is built and ranging started inside the connect callback rather than right
     * after connect returns.
     */
    private fun initBeacons() {
        Log.e(TAG, "Beacons? INIT " )
        beaconManager.setRangingListener(this)
        beaconManager.connect { // called when beaconManager is set and is ready to scan
            try {
                // The region names only the proximity UUID and leaves major and minor null, so
                // beacons with that UUID are reported whatever their major and minor; parseBeacon
                // then matches the major to track ids.
                val region =
                    BeaconRegion(
                        "rid",
                        ESTIMOTE_PROXIMITY_UUID,
                        null,
                        null
                    )

                beaconManager.startRanging(region)

                Log.e(
                    TAG,
                    "Beacon manager - connected (with region ${region})"
                )
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Opens details for each track whose id equals the beacon's major and that no beacon has
     * triggered yet. For example, a beacon with major 3 matches the track with id 3 once; after
     * the delayed runnable sets isBeacon, later scans of that beacon are ignored. The computed
     * proximity is only logged and plays no part in the match.
     */
    private fun parseBeacon(beacon: Beacon) {
        val proximity = RegionUtils.computeProximity(beacon)
        Log.e(
            TAG,
            "Beacon manager - PARSE - proximity:  $proximity,  beacon: " +
                    "${beacon.major}"
        )

        for (track in listOfTracks) {
            if (beacon.major==track.id && !track.isBeacon) {
                // Open details are closed first, which also switches the pager back to its first
                // page, so the new track opens in place of the old one.
                if (openDetails) {
                    onCloseDetails(true)
                }
                vibratePhone()
                // Opening waits 500 ms, the same length as the vibration. isBeacon is set only
                // when this runnable runs, and that flag is what stops later cycles from reopening
                // the track.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        onOpenDetails(track.id)
                        currentPoint = track.id
                        track.isBeacon = true
                    }
                }, 500)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun vibratePhone() {
        val v = applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect exists from API 26; older versions use the duration-only vibrate call.
        // Both give one 500 ms pulse.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(500)
        }
    }

    /**
     * Setup order matters: the fragments and track list must be loaded before init and
     * onCloseDetails touch them, and mediaConnection must exist before onStart, which runs after
     * onCreate returns, binds the service.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        try {
            trackDetailsFragment = supportFragmentManager.findFragmentById(R.id.details) as DetailsTrackFragment
            playerFragment = supportFragmentManager.findFragmentById(R.id.player) as BottomPlayerFragment
            mLocationRequest = LocationRequest()
            mainMenu = findViewById(R.id.logo_only)
            // The stored route id selects which track list is loaded; with route 2 the key read is
            // "2_route".
            val id = getPreferences().getInt("userRoute")
            listOfTracks = getPreferences().getMap(id.toString() + "_route")
            contentFolder = getPreferences().getString("contentFolder").toString()
            init()
            // Starts with the details fragment hidden and the list title shown, so the first
            // onOpenDetails finds the fragment hidden and shows it.
            onCloseDetails(false)
            initAdapter()
            setMediaPlaybackService()
            // Location tracking and beacon ranging exclude each other: GPS is used only when
            // enableBluetooth is false.
            if(!enableBluetooth){
                // Without permission a request is issued, and updates start later from
                // onRequestPermissionsResult.
                if (checkPermissionForLocation(this)) {
                    startLocationUpdates()
                }
                val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // The GPS check runs even while permission is still being requested; if the
                // provider is off the user is asked to enable it, and declining closes the
                // activity.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    buildAlertMessageNoGps()
                }
            }
            if (enableBluetooth) {
                setBeaconManager()
                initBeacons()

            }
        } catch (ex: Throwable) {
        }
    }

    /**
     * Runs after onCreate and onStart, once views and fragments exist, so a "position" extra from
     * the starting intent opens that track's details at once. Any extras bundle triggers this;
     * without a "position" key getInt yields 0, which opens the first track.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (intent.extras != null) {
            onOpenDetails(intent.extras!!.getInt("position"))
        }
    }

    /**
     * Binds the lateinit views and their click handlers; it must run before any method that
     * touches mainTitle, burger or the slide panel.
     */
    private fun init() {
        mainTitle = findViewById(R.id.main_title)
        mainTitle.text = getString(R.string.app_name)
        mainDrawerLayout = findViewById(R.id.main_drawer_layout)
        topBar = findViewById(R.id.topBar)
        burger = findViewById(R.id.burger)
        settings = findViewById(R.id.settings)
        slideView = findViewById(R.id.slideView)
        slideViewWrap = findViewById(R.id.slideWrap)
        rateBtn = findViewById(R.id.rateApp)
        backBtn = findViewById(R.id.backSlide)
        closeBtn = findViewById(R.id.closeApp)
        langBtn = findViewById(R.id.langSelectApp)
        SlideButtonWrap = findViewById(R.id.SlideButtonWrap)
        slideUpTitle = findViewById(R.id.slideUpTitle)

        // The contrast preference swaps colors and drawables once here; onOpenDetails reads the
        // same preference again to pick the back icon.
        if(getPreferences().getBoolean("contrast_version_app")) {
            topBar.setBackgroundColor(resources.getColor(R.color.ContrastBackground600))
            mainTitle.setTextColor(resources.getColor(R.color.ContrastTxt))
            settings.setImageResource(R.drawable.settings_contrast)
            SlideButtonWrap.setBackgroundColor(resources.getColor(R.color.ContrastBackground600))
            rateBtn.setBackgroundResource(R.drawable.contrast_button)
            rateBtn.setTextColor(resources.getColor(R.color.ContrastBackground))
            backBtn.setBackgroundResource(R.drawable.contrast_button)
            backBtn.setTextColor(resources.getColor(R.color.ContrastBackground))
            closeBtn.setBackgroundResource(R.drawable.contrast_button)
            closeBtn.setTextColor(resources.getColor(R.color.ContrastBackground))
            slideUpTitle.setTextColor(resources.getColor(R.color.ContrastTxt))
        }

        // The settings panel starts hidden with isSlide false, the state handlerSlide expects for
        // its first slide up.
        slideView.visibility = View.GONE
        slideViewWrap.visibility = View.GONE
        SlideButtonWrap.visibility = View.GONE
        isSlide = false



        // The burger shows a back icon only while details are open; tapping it closes them without
        // moving the pager.
        burger.setOnClickListener {
            onCloseDetails(false)
        }

        settings.setOnClickListener {
            handlerSlide()
        }

        backBtn.setOnClickListener {
            handlerSlide()
        }

        slideViewWrap.setOnClickListener {
            handlerSlide()
        }

        langBtn.setOnClickListener {
            onBYE()
        }
        closeBtn.setOnClickListener {
            buildCloseDialog().show()
        }
        rateBtn.setOnClickListener {
            rateApp()
        }
    }

    fun rateApp() {
        // The market URI opens the store page for this package; when no app handles it, a toast is
        // shown instead.
        val uri = Uri.parse("market://details?id=" + getPackageName())
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                this, "Impossible to find an application for the market"
                , Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * isSlide true means the panel is shown, so it slides down; otherwise it slides up.
     */
    private fun handlerSlide() {
        if (isSlide) {
            slideDown(slideView)
        } else {
            slideUp(slideView)
        }

        // Flips the flag, keeping it in step with the slide just started.
        isSlide = !isSlide
    }

    /**
     * Makes the panel and its buttons visible first, then animates the view from one view height
     * below into place over 500 ms; fillAfter keeps the end position after the animation finishes.
     */
    private fun slideUp(view: View) {
        slideView.visibility = View.VISIBLE
        SlideButtonWrap.visibility = View.VISIBLE
        slideViewWrap.visibility = View.VISIBLE

        val animate = TranslateAnimation(
            0f,
            0f,
            view.height.toFloat(), 0f
        )
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)


    }

    /**
     * Slides the panel down by its own height over 500 ms; the views are set to GONE only after a
     * matching 500 ms delay, so the animation is seen before they disappear.
     */
    private fun slideDown(view: View) {
        val animate = TranslateAnimation(
            0f,
            0f,
            0f,
            view.height.toFloat()
        )

        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)

        Handler().postDelayed(object : Runnable {
            override fun run() {
                slideView.visibility = View.GONE
                slideViewWrap.visibility = View.GONE
                SlideButtonWrap.visibility = View.GONE
            }
        }, 500)

    }

    private fun initAdapter() {
        try {
            // Keeps up to two pages on each side of the current one in memory.
            getViewPager().offscreenPageLimit = 2
            getViewPager().adapter =
                ViewPagerAdapter(
                    applicationContext,
                    supportFragmentManager
                )
            getViewPager().addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int, positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Each page change goes to the player. If details are open they are closed, and
                // onCloseDetails then notifies the current page with 0; otherwise the page is
                // notified here with its position.
                override fun onPageSelected(position: Int) {
                    playerFragment.onPageSelected(position)
                    if (trackDetailsFragment.isVisible) {
                        onCloseDetails(false)
                    } else {
                        val fragmentManager = supportFragmentManager
                        // This tag format is the one FragmentPagerAdapter gives its pages; when no
                        // fragment carries it the lookup returns null and the safe call skips
                        // onShown.
                        val fragment = fragmentManager
                            .findFragmentByTag("android:switcher:${R.id.view_pager}:" + getViewPager().currentItem) as BaseFragment?
                        fragment?.onShown(position)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        } catch (ex: Throwable) {
        }

    }

    /**
     * playIntent doubles as the bound flag: binding and starting happen once and are skipped on
     * later onStart calls until destroyService clears it. Starting the service as well as binding
     * keeps it alive after unbind until stopService runs.
     */
    @SuppressLint("LogNotTimber")
    override fun onStart() {
        super.onStart()
        if (playIntent == null) {
            playIntent = Intent(applicationContext, MediaService::class.java)
            bindService(playIntent, mediaConnection, Context.BIND_AUTO_CREATE)
            startService(playIntent)
        }
    }

    /**
     * Only builds the connection object; mediaService becomes non-null later, once the bind from
     * onStart completes, which is why callers test it for null. onServiceDisconnected leaves
     * mediaService as it was.
     */
    private fun setMediaPlaybackService() {
        mediaConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                val mediaBinder = service as MediaService.MediaBinder
                mediaService = mediaBinder.service
            }

            override fun onServiceDisconnected(name: ComponentName) {
            }
        }
    }

    /**
     * Avoids restarting the track already loaded: if it is playing nothing happens, and if it is
     * paused it is replayed only within 500 ms of its end. For example, with trackLength 60000 a
     * paused track at position 59600 starts again, while at 30000 the call returns. Before the
     * service is bound the call does nothing.
     */
    fun playTrack(track: Track, audioName: String) {
        try {
            if (mediaService != null && mediaService!!.trackId == track.id) {
                if (mediaService?.isNotPlaying!!) {
                    if (mediaService?.position!! < mediaService?.trackLength!! - 500) {
                        return
                    }
                } else {
                    return
                }
            }
            if (mediaService != null) {
                playerFragment.onTrackSelected(track)
                mediaService!!.playTrack(track, audioName)
            }
        } catch (ex: Throwable) {
        }

    }


    //******************** GPS ********************

    private fun buildAlertMessageNoGps() {
        // The dialog cannot be dismissed by back or outside taps; "Yes" opens the location
        // settings with request code 11, and "No" finishes the activity.
        try {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton(
                    "Yes"
                ) { dialog, id -> startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 11) }
                .setNegativeButton(
                    "No"
                ) { dialog, id ->
                    dialog.cancel()
                    this@MainActivity.finish()
                }
            val alert = builder.create()
            alert.show()
        } catch (ex: Throwable) {
        }

    }


    /**
     * Requests high-accuracy updates every 2 s, accepted as often as every 1 s. With neither fine
     * nor coarse permission granted it returns without requesting; onRequestPermissionsResult
     * calls it again after a grant. Updates stop only in onDestroy, through the same callback
     * object.
     */
    protected fun startLocationUpdates() {
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest.interval = INTERVAL
        mLocationRequest.fastestInterval = FASTEST_INTERVAL
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest)
        val locationSettingsRequest = builder.build()
        val settingsClient = LocationServices.getSettingsClient(this)
        settingsClient.checkLocationSettings(locationSettingsRequest)
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Looper.myLooper() is the calling thread's looper, the main thread when called from
        // onCreate or the permission callback, so onLocationChanged can touch views.
        mFusedLocationProviderClient!!.requestLocationUpdates(
            mLocationRequest, mLocationCallback,
            Looper.myLooper()
        )
    }

    /**
     * Only the latest fix of each delivered batch is passed on.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            onLocationChanged(locationResult.lastLocation)
        }
    }


    /**
     * Stores the fix and checks it against every track. The first track whose radius contains it
     * shows the details; later matches in the same pass find the fragment visible and only mark
     * their track chosen. Each new fix inside a radius repeats this, and currentPoint ends as the
     * last matching track in list order.
     */
    fun onLocationChanged(location: Location) {
        try {
            mLastLocation = location

            currentLocation = location
            currentLat = mLastLocation.latitude
            currentLon = mLastLocation.longitude
            for (track in listOfTracks) {
                try {
                    val dist: Double = measureDistance(
                        mLastLocation.latitude, mLastLocation.longitude, track.latitude, track.longtitude
                    )
                    // measureDistance returns meters, so radius is compared in meters: a fix 40 m
                    // away matches a track with radius 50 but not one with radius 30.
                    if (dist < track.radius) {
                        var index = listOfTracks.indexOf(track)
                        if (index != -1) {
                            // The list index equals the track's id, compared with mediaService.trackId.
                            // Details open unless that track is already loaded in the service.
                            if (!(mediaService != null && mediaService!!.trackId == index)) {
                                onOpenDetails(track.id)
                                currentPoint = track.id
                            }
                        }
                    }
                } catch (er: Error) {
                }
            }
        } catch (ex: Throwable) {
        }
    }

    /**
     * Created in onCreate and filled in by startLocationUpdates.
     */
    internal lateinit var mLocationRequest: LocationRequest
    /**
     * Set on the first fix; reading it earlier throws, as it is lateinit.
     */
    lateinit var mLastLocation: Location
    /**
     * Both intervals are in milliseconds.
     */
    private val INTERVAL = 2000L
    private val FASTEST_INTERVAL = 1000L
    /**
     * Stays null unless startLocationUpdates ran, which is why onDestroy removes updates through a
     * safe call.
     */
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null


    /**
     * Handles the request made by checkPermissionForLocation; only the first result is read,
     * because that request asks for one permission. A grant starts updates; a denial shows a toast
     * and leaves tracking off.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            Constants.LOCATION_REQUEST_PERMISSION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates()
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returns true when updates can start now. On API 23 and later a missing fine-location
     * permission issues the request and returns false; below 23 permissions are granted at install
     * and it returns true.
     */
    fun checkPermissionForLocation(context: Context): Boolean {
        var result = true
        if (Build.VERSION.SDK_INT >= 23) {
            val fine_location = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            if (fine_location != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), Constants.LOCATION_REQUEST_PERMISSION)
                result = false
            }
        }
        return result
    }

    /**
     * Switches to details mode for the track at this index. A valid index marks it chosen, stores
     * startTime the first time index 0 opens, and shows the fragment only if hidden, so a call
     * while details are open changes no page. An index past the end marks the last track chosen
     * and returns to the list; with 5 tracks, position 5 does this. Exceptions are logged, not
     * rethrown.
     */
    fun onOpenDetails(position: Int) {
        try {
            openDetails = true
            mainTitle.text = getString(R.string.backToList)
            if (getPreferences().getBoolean("contrast_version_app")) {
                burger.setImageResource(R.drawable.burger_back_contrast)
            } else {
                burger.setImageResource(R.drawable.burger_back)
            }

            if(position < listOfTracks.size) {
                listOfTracks[position].isChosen = true
                if (position==0 && !getPreferences().has("startTime")){
                    getPreferences().putLong("startTime" ,System.currentTimeMillis())
                }
                if (trackDetailsFragment.isHidden) {
                    val ft = supportFragmentManager.beginTransaction()
                    ft.show(trackDetailsFragment).commit()
                    trackDetailsFragment.onShown(position)
                    // notifyTrackList subtracts the 1 again, so the track whose id equals position
                    // is flagged as playing.
                    notifyTrackList(position + 1)
                }
            } else {
                listOfTracks[listOfTracks.size-1].isChosen = true
                onCloseDetails(true)
            }
        } catch (ex: IOException) {
            Log.e("Error", ex.message.toString())
        } catch (ex: Error) {
            Log.e("Error", ex.message.toString())
        } catch (ex: Exception) {
            Log.e("Error", ex.message.toString())
        }

    }

    /**
     * Leaves details mode: resets the title, clears the burger image with resource 0, optionally
     * moves the pager to page 0, tells the fragment before hiding it, then calls onShown(0) on the
     * current page.
     */
    fun onCloseDetails(switchToList: Boolean) {
        try {
            openDetails = false
            mainTitle.text = getString(R.string.notification_title)
            burger.setImageResource(0)
            if (switchToList && getViewPager().currentItem != 0) getViewPager().currentItem = 0
            trackDetailsFragment.onHidden()
            supportFragmentManager.beginTransaction().hide(trackDetailsFragment).commit()
            val fragmentManager = supportFragmentManager
            val fragment =
                fragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:" + getViewPager().currentItem) as BaseFragment?
            fragment?.onShown(0)

        } catch (ex: Throwable) {
        }
    }

    /**
     * Flags one track as playing, the one with id equal to position - 1, and clears the others;
     * with position 4 only the track with id 3 stays true. If no id matches, every track is
     * cleared.
     */
    private fun notifyTrackList(position: Int) {
        for (track in listOfTracks) {
            if (track.id == position - 1)
                track.isPlaying = true
            else
                track.isPlaying = false
        }
    }

    fun destroyService() {
        // playIntent is set when onStart binds, so the connection is unbound even before it
        // connects or after it disconnects. Clearing it prevents a second unbindService, which
        // throws IllegalArgumentException for an unregistered connection.
        if (playIntent != null) {
            unbindService(mediaConnection)
            stopService(playIntent)
            playIntent = null
        }
    }

    /**
     * Releases the service, location updates and beacon connection; the beacon manager is checked
     * because it exists only in the Bluetooth mode.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyService()
        mFusedLocationProviderClient?.removeLocationUpdates(mLocationCallback)
        if (::beaconManager.isInitialized) beaconManager.disconnect()
    }

    /**
     * Builds a new non-cancelable dialog on each call; "yes" finishes the activity and "no" only
     * dismisses it. A failure while wiring the views is logged and the dialog is still returned.
     */
    @SuppressLint("SetTextI18n")
    private fun buildCloseDialog(): Dialog {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.close_app_dialog)
        dialog.setCancelable(false)
        try {
            var button: Button = dialog.findViewById(R.id.positive_button)
            button.setOnClickListener { super@MainActivity.finish() }
            button.text = getString(R.string.close_alert_yes)
            button = dialog.findViewById(R.id.negative_button)
            button.setOnClickListener { dialog.dismiss() }
            button.text = getString(R.string.close_alert_no)
            dialog.findViewById<TextView>(R.id.titleCloseDialog).text = getString(R.string.close_alert_q)
        } catch (ex: Throwable) {
            Log.e("Close", ex.message)
        }

        return dialog
    }

    /**
     * Leaves for SlideUpActivity: a paused track's notification is cancelled, ranging is stopped
     * for a region with the same identifier and UUID as in initBeacons, and this activity
     * finishes.
     */
    fun onBYE() {
        if (mediaService != null && mediaService!!.isNotPlaying!!) {
            mediaService!!.cancelNotification()
        }
        if (enableBluetooth) {
            beaconManager.stopRanging(BeaconRegion("rid", ESTIMOTE_PROXIMITY_UUID, null, null))
        }
        startActivity(Intent(this, SlideUpActivity::class.java))
        super.finish()
    }

    /**
     * Looks the pager up on every call rather than keeping a reference.
     */
    fun getViewPager(): ViewPager{
        return findViewById<ViewPager>(R.id.view_pager)
    }

    /**
     * Back closes the settings panel first, then open details, and only on the list asks whether
     * to close the app. A paused track's notification is cancelled whenever the panel was not
     * open.
     */
    override fun onBackPressed() {
        try {
            if (isSlide) {
                handlerSlide()
            } else {
                if (mediaService!=null && mediaService!!.isNotPlaying!!) {
                    mediaService!!.cancelNotification()
                }
                if (openDetails) {
                    onCloseDetails(true)
                } else
                    buildCloseDialog().show()
            }
        } catch (ex: Throwable) {
        }
    }

    /**
     * Null until the bind from onStart connects.
     */
    var mediaService: MediaService? = null
    /**
     * Non-null from the bind in onStart until destroyService clears it.
     */
    private var playIntent: Intent? = null
    /**
     * True while the details fragment is shown; parseBeacon and onBackPressed read it to decide
     * whether to close details first.
     */
    private var openDetails = false
    private var isSlide = false

    private lateinit var trackDetailsFragment: DetailsTrackFragment
    private lateinit var playerFragment: BottomPlayerFragment
    private lateinit var mainDrawerLayout: DrawerLayout
    private lateinit var mainTitle: TextView
    private lateinit var mainMenu: RelativeLayout
    private lateinit var mediaConnection: ServiceConnection
    private lateinit var topBar: RelativeLayout
    private lateinit var burger: ImageView
    private lateinit var settings: ImageView
    private lateinit var slideView: RelativeLayout
    private lateinit var slideViewWrap: FrameLayout
    private lateinit var rateBtn: Button
    private lateinit var backBtn: Button
    private lateinit var closeBtn: Button
    private lateinit var langBtn: Button
    private lateinit var SlideButtonWrap: LinearLayout
    private lateinit var slideUpTitle: TextView

    companion object {
        /**
         * Taken from the companion object's class, so the logged name is that of the companion.
         */
        private val TAG: String = this::class.java.canonicalName

        /**
         * Haversine great-circle distance between two points given in degrees: each difference is
         * converted to radians, a holds the squared half-chord and c the central angle. For
         * example, points 0.001 degrees of latitude apart give about 111 m.
         */
        fun measureDistance(
            latitude1: Double,
            longitude1: Double, latitude2: Double, longitude2: Double
        ): Double {
            val earthRadius = 6378.137 // Radius of earth in KM
            val dLat = latitude2 * Math.PI / 180 - latitude1 * Math.PI / 180
            val dLon = longitude2 * Math.PI / 180 - longitude1 * Math.PI / 180
            val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                    Math.cos(latitude1 * Math.PI / 180) * Math.cos(latitude2 * Math.PI / 180) *
                    Math.sin(dLon / 2) * Math.sin(dLon / 2)
            val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
            val d = earthRadius * c
            return d * 1000 // meters
        }

        /**
         * Proximity UUID every ranged beacon must carry; the same value starts ranging in
         * initBeacons and stops it in onBYE.
         */
        private val ESTIMOTE_PROXIMITY_UUID = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D")

        /**
         * Foreground scan length and pause in milliseconds, applied in setBeaconManager.
         */
        private val SCAN_PERIOD_MILIS : Long = 3000
        private val WAIT_TIME_MILIS : Long = 0
    }
}
