/*
 * Talks to the server to set up an event and to check people, and hands results back through
 * callbacks. configure sends the three codes; when the reply arrives, saveEvent parses it, stores
 * the Event through DatabaseHelper and calls the callback. checkPerson reads its codes from the
 * event stored in the database, so it sends a request only after a configure has saved one. Each
 * reply handler puts its callback into a field just before the parser lambda reads that field.
 */
package it.torlevex.wemeet.managers

import android.content.Context
import it.torlevex.wemeet.database.DatabaseHelper
import it.torlevex.wemeet.database.models.Event
import it.torlevex.wemeet.database.models.Person
import it.torlevex.wemeet.server.RequestHandler
import it.torlevex.wemeet.utils.Const

class EventManager(c: Context) {

    private val context: Context = c

    //callbacks
    private var eventSavedCallback : (Event?) -> Unit = {}
    private var personCheckedCallback : (Person?) -> Unit = {}

    fun configure(codS: String?, codE: String?, codA: String?, callback: (Event?) -> Unit) {
        val url = Const.SERVER_BASE_PATH + Const.SERVER_URL_CONFIGURE + "&CodS=" + codS + "&CodE=" + codE + "&CodA=" + codA

        object : RequestHandler(url, context, codS, codE, codA) {
            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                // context here is the request handler's own context. A failed request has no body.
                // The slot is filled with this call's callback only now, so that overlapping calls
                // each answer their own.
                eventSavedCallback = callback
                // The !! operators throw if configure got a null code, since saveEvent takes
                // non-null strings.
                saveEvent(result ?: "", codS!!, codE!!, codA!!, context)
            }
        }.execute()
    }

    /**
     * Strips quotes and splits on ';': field 0 is the status, and fields 1 to 8 fill title through
     * photoLink, so a matching reply with fewer than nine fields throws. On any other status, the
     * callback gets null.
     */
    private val saveEvent: (String, String, String, String, Context) -> Unit = { result, codS, codE, codA, c ->
        var event : Event? = null
        val respArray = result.replace("\"", "").split(";")
        val dbHelper = DatabaseHelper(c)

        if (respArray[0] == Const.SERVER_RESPONSE_OK) {
            event = Event()

            event.codA = codA
            event.codE = codE
            event.codS = codS
            event.title = respArray[1]
            event.startDate = respArray[2]
            event.endDate = respArray[3]
            event.imgLink = respArray[4]
            event.venue = respArray[5]
            event.country = respArray[6]
            event.sponsor = respArray[7]
            event.photoLink = respArray[8]

            dbHelper.setEvent(event)
        }
        dbHelper.close()

        eventSavedCallback(event)
    }

    /**
     * Returns false, with no request, when no event is stored; true only means the request was
     * started.
     */
    fun checkPerson(codP: String?, callback: (Person?) -> Unit): Boolean {
        val dbHelper = DatabaseHelper(context)
        val event = dbHelper.currentEvent
        dbHelper.close()

        if (event == null) {
            return false
        }

        val codS = event.codS
        val codE = event.codE
        val codA = event.codA

        val url = Const.SERVER_BASE_PATH + Const.SERVER_URL_SCAN_PEOPLE + "&CodS=" + codS + "&CodE=" + codE + "&CodA=" + codA + "&codP=" + codP

        object : RequestHandler(url, context, codS, codE, codA) {
            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                personCheckedCallback = callback
                getPerson(result)
            }
        }.execute()

        return true
    }

    /**
     * A null result or another status gives the callback null; a matching reply needs four fields,
     * for name, surname and country.
     */
    private val getPerson: (String?) -> Unit = { result ->
        var p : Person? = null

        if(result != null) {
            val respArray = result.replace("\"", "").split(";")

            if (respArray[0] == Const.SERVER_RESPONSE_OK) {
                p = Person()
                p.name = respArray[1]
                p.surname = respArray[2]
                p.country = respArray[3]
            }
        }

        personCheckedCallback(p)
    }

}
