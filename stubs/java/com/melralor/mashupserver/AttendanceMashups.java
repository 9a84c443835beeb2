/* Part of the mashup server stand-in (see MashupServer): the mashups of attendance. */
package com.melralor.mashupserver;

class AttendanceMashups {

    static void register(MashupServer s) {
    }
}
