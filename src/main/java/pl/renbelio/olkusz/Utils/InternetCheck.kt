package pl.renbelio.olkusz.Utils

import android.net.Uri

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.InetSocketAddress
import java.net.Socket

import pl.renbelio.olkusz.Constants

/**
 * Tries a TCP connection to the content server off the main thread and hands the answer to
 * onResult on the main thread. The host and port come from the settings olkusz.check.host and
 * olkusz.check.port, by default the host of Constants.BASE_URL on port 443.
 */
class InternetCheck(onResult: (Boolean) -> Unit) {

    init {
        Single.fromCallable {
            try {
                Socket().use {
                    it.connect(InetSocketAddress(
                        System.getProperty("olkusz.check.host", Uri.parse(Constants.BASE_URL).host!!),
                        System.getProperty("olkusz.check.port", "443").toInt()), 1500)
                }
                true
            } catch (e: Exception) {
                false
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onResult, {})
    }
}
