/*
 * Holds mutable shared strings for scan-type tags, server request addresses and the server's
 * success response code.
 */
package it.torlevex.wemeet.utils

class Const {

    companion object {
        /**
         * Declared var, so any code can reassign these values at runtime.
         */
        var SCAN_TYPE_CONFIGURE = "scan_configure"
        var SCAN_TYPE_PEOPLE = "scan_people"

        var SERVER_BASE_PATH = "http://xmlapp.server.example/api/wemeetplus.aspx?"
        var SERVER_URL_CONFIGURE = "Type=A"
        var SERVER_URL_SCAN_PEOPLE = "Type=B"

        var SERVER_RESPONSE_OK = "0"
    }

}
