package it.torlevex.wemeet.server

import android.content.Context
import android.os.AsyncTask

import java.net.URL

/**
 * GETs url in the background and hands the response body to onPostExecute, or null when the
 * request fails. codS, codE and codA are the codes of the event the request is about.
 */
open class RequestHandler(
    private val url: String,
    protected val context: Context,
    codS: String?,
    codE: String?,
    codA: String?
) : AsyncTask<Void, Void, String?>() {

    override fun doInBackground(vararg params: Void?): String? {
        return try {
            URL(url).readText()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
