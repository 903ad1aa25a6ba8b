/*
 * Holds one configured event; the three codes come from the configure request, the rest from the
 * server reply, and Serializable allows Java serialization.
 */
package it.torlevex.wemeet.database.models

import java.io.Serializable

class Event : Serializable {
    var _id: Long? = null
    var title: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var imgLink: String? = null
    var venue: String? = null
    var country: String? = null
    var sponsor: String? = null
    var photoLink: String? = null
    var codS: String? = null
    var codE: String? = null
    var codA: String? = null
}
