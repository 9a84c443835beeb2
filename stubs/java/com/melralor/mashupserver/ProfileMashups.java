/* Part of the mashup server stand-in (see MashupServer): the mashups of profile, contactUs, payment, historicalcourse. */
package com.melralor.mashupserver;

class ProfileMashups {

    static void register(MashupServer s) {
    }
}
