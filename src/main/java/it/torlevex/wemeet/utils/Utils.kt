/*
 * Shows a one-button alert dialog built from the given context, title and message; the button's
 * label comes from string resources, and the supplied listener runs when it is clicked.
 */
package it.torlevex.wemeet.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import it.torlevex.wemeet.R

class Utils {

    companion object {
        fun openDialog(c: Context, title: String, message: String, callback: DialogInterface.OnClickListener) {
            val dialogBuilder = AlertDialog.Builder(c)
            dialogBuilder.setTitle(title)
            dialogBuilder.setMessage(message)
            dialogBuilder.setPositiveButton(c.getString(R.string.ok), callback)
            dialogBuilder.create().show()
        }
    }

}
