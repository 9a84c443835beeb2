/* Part of the mashup server stand-in (see MashupServer): the mashups of course, grades, schedule, file. */
package com.melralor.mashupserver;

class CourseMashups {

    static void register(MashupServer s) {
    }
}
