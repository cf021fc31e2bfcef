/*
 * A bound service that plays one track's audio at a time through a single MediaPlayer. Clients
 * bind, get the instance from MediaBinder, then call playTrack to load and start a track,
 * playPauseTrack to toggle it and seekTo to move within it. Each start or resume posts the same
 * notification id, so it replaces the previous one; onDestroy cancels it and releases the player.
 */
package pl.renbelio.olkusz.Utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import java.io.File

import pl.renbelio.olkusz.Models.Track
import pl.renbelio.olkusz.R
import pl.renbelio.olkusz.contentFolder

/**
 * Plays a track's audio, <external files>/<contentFolder>/Content/Audio/<audioName>.mp3, and shows
 * a notification with the track's name while it plays.
 */
class MediaService : Service() {

    /**
     * onBind returns this, so a client in the same process can reach the service instance
     * directly.
     */
    inner class MediaBinder : Binder() {
        val service: MediaService
            get() = this@MediaService
    }

    /**
     * Null before the first track, after a failed load and after onDestroy; the getters below then
     * report not playing, position 0 and length 0.
     */
    private var player: MediaPlayer? = null

    /** The id of the loaded track, -1 before any. */
    var trackId = -1
    private var trackName = ""

    val isPlaying: Boolean
        get() = player?.isPlaying ?: false

    val isNotPlaying: Boolean
        get() = !isPlaying

    val position: Int
        get() = player?.currentPosition ?: 0

    val trackLength: Int
        get() = player?.duration ?: 0

    override fun onBind(intent: Intent?): IBinder = MediaBinder()

    fun playTrack(track: Track, audioName: String) {
        // The previous player is released before loading, so two tracks never play at once.
        player?.release()
        player = null
        // The id and name change even when the new file then fails to load.
        trackId = track.id
        trackName = track.name
        val file = File(getExternalFilesDir(null), "$contentFolder/Content/Audio/$audioName.mp3")
        try {
            player = MediaPlayer().apply {
                setDataSource(file.path)
                // prepare is synchronous and blocks the calling thread until the file is ready; a
                // missing or unreadable file throws and lands in the catch.
                prepare()
                start()
            }
            showNotification()
        } catch (e: Exception) {
            Log.e("MediaService", "Cannot play ${file.path}: $e")
            player?.release()
            player = null
        }
    }

    /** Returns true when the track plays after the toggle. */
    fun playPauseTrack(): Boolean {
        // With no loaded player this does nothing and returns false.
        val player = player ?: return false
        if (player.isPlaying) {
            player.pause()
        } else {
            player.start()
            showNotification()
        }
        return player.isPlaying
    }

    fun seekTo(position: Int) {
        player?.seekTo(position)
    }

    private fun showNotification() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run before every notification.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        manager.notify(NOTIFICATION_ID, NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(trackName)
            .build())
    }

    fun cancelNotification() {
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
    }

    override fun onDestroy() {
        cancelNotification()
        player?.release()
        player = null
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL = "player"
        private const val NOTIFICATION_ID = 1
    }
}
