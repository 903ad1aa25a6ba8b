/*
 * Holds the name, surname and country read from a person-scan reply.
 */
package it.torlevex.wemeet.database.models

class Person {
    var name: String? = null
    var surname: String? = null
    var country: String? = null
}
