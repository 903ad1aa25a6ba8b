/*
 * Shows the configured event's title, dates, country, main image and sponsor image, and offers a
 * scan button and a menu entry that drops the configuration. The event either arrives ready-made
 * as a serializable "event" extra or, when that extra is missing, comes from
 * EventManager.configure. That call is given the three code extras and a callback that feeds its
 * result into populateView. A null event on either path ends in an error dialog that leads back to
 * MainActivity.
 */
package it.torlevex.wemeet.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import it.torlevex.wemeet.MainActivity
import it.torlevex.wemeet.R
import it.torlevex.wemeet.database.DatabaseHelper
import it.torlevex.wemeet.database.models.Event
import it.torlevex.wemeet.managers.EventManager
import it.torlevex.wemeet.utils.Const
import it.torlevex.wemeet.utils.Utils

class EventActivity : AppCompatActivity() {
    /**
     * Kept as a field so the function handed to EventManager sends whatever event it reports
     * straight to populateView.
     */
    private val eventSavedCallback = { e: Event? -> populateView(e) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event)
        // A missing extra casts to null, which selects the configure path below instead of filling
        // the view at once.
        val event = intent.getSerializableExtra("event") as Event?
        if (event == null) {
            val eventManager = EventManager(this)
            eventManager.configure(
                intent.getStringExtra("codS"),
                intent.getStringExtra("codE"),
                intent.getStringExtra("codA"),
                eventSavedCallback
            )
        }else{
            populateView(event)
        }
    }

    private fun populateView(e:Event?) {
        if (e != null) {
            findViewById<TextView>(R.id.title).text  = e.title
            findViewById<TextView>(R.id.end_date).text  = e.endDate
            findViewById<TextView>(R.id.start_date).text  = e.startDate
            findViewById<TextView>(R.id.country).text  = e.country

            // Each image load has its own try, so a failure building one request only prints a
            // stack trace and leaves the text fields and the other image in place.
            try {
                Picasso.get().load(e.imgLink).into(findViewById<ImageView>(R.id.photo))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            try {
                Picasso.get().load(e.photoLink).into(findViewById<ImageView>(R.id.sponsor))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // The listener captures e, so the scan screen receives this event's title together
            // with the people scan type.
            findViewById<Button>(R.id.scan).setOnClickListener { _ ->
                val i = Intent(this@EventActivity, ScanCodeActivity::class.java)
                i.putExtra("type", Const.SCAN_TYPE_PEOPLE)
                i.putExtra("title", e.title)
                startActivity(i)
            }
        } else {
            Utils.openDialog(
                this@EventActivity,
                getString(R.string.error_title),
                getString(R.string.error_wrong_event),
                DialogInterface.OnClickListener { dialog, id ->
                    startActivity(
                        Intent(this@EventActivity, MainActivity::class.java)
                    )
                }
            )
        }
    }

    // disable system back button
    override fun onBackPressed() {}

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.event_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.deconfigure -> {
                removeEventAndRestart()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * deleteEvent clears every stored Event row, so currentEvent reads null before MainActivity is
     * opened.
     */
    private fun removeEventAndRestart() {
        val dbHelper = DatabaseHelper(this)
        dbHelper.deleteEvent()

        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
    }
}
