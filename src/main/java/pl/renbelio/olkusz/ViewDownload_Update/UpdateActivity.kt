/*
 * Shows an update prompt that takes the link, folder and version extras from the launching intent
 * and waits for one of two buttons. Confirming passes all three extras on to DownloadActivity, and
 * cancelling passes only the link to MainActivity. Both paths finish this activity, and back
 * presses do nothing, so a button is the only way out.
 */
package pl.renbelio.olkusz.ViewDownload_Update

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import pl.renbelio.olkusz.BaseView.BaseActivity
import pl.renbelio.olkusz.MainActivity
import pl.renbelio.olkusz.R
import java.io.IOException

class UpdateActivity : BaseActivity() {

    private lateinit var link: String
    private lateinit var folder: String
    private lateinit var version: String

    private lateinit var buttonUpdateOk: Button
    private lateinit var buttonUpdateCancel: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_activity)

        try {
            // The three extras are kept in fields because the click handlers run later and forward
            // them from there.
            link = intent.getStringExtra("link")
            folder = intent.getStringExtra("folder")
            version = intent.getStringExtra("version")

            buttonUpdateOk = findViewById(R.id.updateOk)
            buttonUpdateCancel = findViewById(R.id.updateCancel)

            // The handlers capture this activity, so the fields they read are the ones filled just
            // above.
            buttonUpdateOk.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startDownload()
                }
            } )

            buttonUpdateCancel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startMainActivity()
                }
            } )

        } catch (e: IOException) {
            Log.e("Update.onCreate", e.message!!)
        }
        catch (e: Error) {
            Log.e("Update.onCreate", e.message!!)
        }
        catch (e: Exception) {
            Log.e("Update.onCreate", e.message!!)
        }
    }

    /**
     * The extras are forwarded under the same keys they arrived with, and the activity finishes so
     * going back from the download screen does not return here.
     */
    private fun startDownload() {
        val intent = Intent(this, DownloadActivity::class.java).apply {
            putExtra("folder", folder)
            putExtra("link", link)
            putExtra("version", version)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Only the link is forwarded, so folder and version are dropped on cancel.
     */
    private fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra("link", link)
        }
        startActivity(intent)
        finish()
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {
    }
}
