/*
 * Stores events in SQLite through Cupboard. The companion registers Event, and onCreate and
 * onUpgrade build or update its table. currentEvent, setEvent and deleteEvent then read, write and
 * clear the rows.
 */
package it.torlevex.wemeet.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import it.torlevex.wemeet.database.models.Event

import nl.qbusict.cupboard.CupboardFactory.cupboard

class DatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        cupboard().withDatabase(db).createTables()
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        cupboard().withDatabase(db).upgradeTables()
    }

    /**
     * Runs a fresh query on every read, and get() returns the first Event row, or null when the
     * table is empty.
     */
    val currentEvent: Event?
        get() = cupboard()
        .withDatabase(readableDatabase)
        .query(Event::class.java)
        .get()

    fun deleteEvent() {
        cupboard().withDatabase(writableDatabase).delete(Event::class.java, null)
    }

    fun setEvent(e: Event) {
        cupboard().withDatabase(writableDatabase).put(e)
    }

    companion object {
        private val DATABASE_NAME = "wemeetplus.db"
        private val DATABASE_VERSION = 2

        /**
         * Runs when the class is loaded, before any helper exists, so Event is registered ahead of
         * createTables.
         */
        init {
            cupboard().register(Event::class.java)
        }
    }


}
