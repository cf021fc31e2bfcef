/*
 * Shows a progress screen while a route's content zip is fetched and unpacked on an io thread. The
 * intent must carry folder, link and version, the last as a decimal string, or onCreate throws.
 * Only after the whole archive is written is the version stored under the folder's name and
 * MainActivity started; on any error a toast is shown and the start menu opens instead. The
 * subscription is kept so onDestroy can dispose it, which drops both callbacks if the activity
 * goes away mid-download.
 */
package pl.renbelio.olkusz.ViewDownload_Update

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipInputStream

import pl.renbelio.olkusz.BaseView.BaseActivity
import pl.renbelio.olkusz.LandingView.SlideUpActivity
import pl.renbelio.olkusz.MainActivity
import pl.renbelio.olkusz.R

/**
 * Downloads a route's content zip from "link", unpacks it into <external files>/<folder>/, stores
 * "version" under the folder's key and opens the tour. A failure stores nothing and returns to the
 * start menu.
 */
class DownloadActivity : BaseActivity() {

    private var download: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progress_dialog_layout)
        // In contrast mode the progress bar, title and window take the contrast colours before the
        // download starts.
        if (getPreferences().getBoolean("contrast_version_app")) {
            findViewById<ProgressBar>(R.id.progressBar2).setBackgroundColor(resources.getColor(R.color.ContrastTxt))
            findViewById<TextView>(R.id.textViewTitle).setTextColor(resources.getColor(R.color.ContrastTxt))
            window.decorView.setBackgroundColor(resources.getColor(R.color.ContrastBackground))
        }

        val folder = intent.getStringExtra("folder")!!
        val link = intent.getStringExtra("link")!!
        val version = intent.getStringExtra("version")!!.toInt()

        download = Completable.fromAction { unpack(link, File(getExternalFilesDir(null), folder)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The version is written only here, after a full unpack, so a failed download
                // leaves any earlier value for this folder in place.
                getPreferences().putInt(folder, version)
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }, {
                Toast.makeText(this, getString(R.string.download_failed), Toast.LENGTH_LONG).show()
                startActivity(Intent(this, SlideUpActivity::class.java))
                finish()
            })
    }

    private fun unpack(link: String, target: File) {
        val connection = URL(link).openConnection() as HttpURLConnection
        try {
            // A non-200 answer becomes an IOException, so it reaches the error callback instead of
            // being read as a zip.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode}")
            ZipInputStream(connection.inputStream).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    val file = File(target, entry.name)
                    if (entry.isDirectory) {
                        file.mkdirs()
                    } else {
                        // Parent folders are made even when the archive lists no directory entry
                        // for them.
                        file.parentFile!!.mkdirs()
                        // copyTo stops at the end of the current entry, and closing only the file
                        // stream leaves the zip stream open for the next entry.
                        file.outputStream().use { zip.copyTo(it) }
                    }
                    entry = zip.nextEntry
                }
            }
        } finally {
            // The connection is closed on success and on failure alike.
            connection.disconnect()
        }
    }

    override fun onDestroy() {
        download?.dispose()
        super.onDestroy()
    }
}
