/*
 * Checks one person code, read from the "codP" extra, against the event through
 * EventManager.checkPerson. A false return means the check could not run and opens an error dialog
 * that leads to MainActivity. Otherwise the callback passes the found person, or null, to
 * populateView, which picks the ok or the error layout. Leaving by back, tap or timer goes through
 * onBackPressed, which reports RESULT_OK whether or not the person was valid.
 */
package it.torlevex.wemeet.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.TextView

import it.torlevex.wemeet.MainActivity
import it.torlevex.wemeet.R
import it.torlevex.wemeet.database.models.Person
import it.torlevex.wemeet.managers.EventManager
import it.torlevex.wemeet.utils.Utils

class PersonActivity : AppCompatActivity() {
    private val personCheckedCallback = { p: Person? -> populateView(p) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val codP = intent.getStringExtra("codP")
        val eventManager = EventManager(this)
        val codPValid = eventManager.checkPerson(codP, personCheckedCallback)
        if(!codPValid) {
            Utils.openDialog(
                this@PersonActivity,
                getString(R.string.error_title),
                getString(R.string.error_event_not_configured),
                DialogInterface.OnClickListener { _, _ ->
                    startActivity(
                        Intent(this@PersonActivity, MainActivity::class.java)
                    )
                }
            )
        }
    }

    private fun populateView(p: Person?) {
        if (p == null) {
            setContentView(R.layout.activity_person_error)
            Log.i("PersonActivity", "no valid person")
        } else {
            setContentView(R.layout.activity_person_ok)
            findViewById<TextView>(R.id.name).text = p.name
            findViewById<TextView>(R.id.surname).text = p.surname
            findViewById<TextView>(R.id.country).text = p.country
            Log.i("PersonActivity", "Valid person: " + p.name + " " + p.surname + " from " + p.country)

            // Handler() binds to the current thread's looper, so a valid person closes the screen
            // by itself after 5000 ms, for example 5 seconds after the name appears.
            val handler = Handler()
            handler.postDelayed({ onBackPressed() }, 5000)
        }

        // The layout is set only in the branches above, so both the ok and the error layout must
        // contain a view with id person_view for this listener.
        findViewById<ConstraintLayout>(R.id.person_view).setOnClickListener{
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }


}
