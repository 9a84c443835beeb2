/* Part of the mashup server stand-in (see MashupServer): the mashups of publicinfo, home, qr, settings (login, dashboards). */
package com.melralor.mashupserver;

class StartMashups {

    static void register(MashupServer s) {
    }
}
