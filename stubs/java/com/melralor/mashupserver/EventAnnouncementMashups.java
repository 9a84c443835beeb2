/* Part of the mashup server stand-in (see MashupServer): the mashups of event, announcement. */
package com.melralor.mashupserver;

class EventAnnouncementMashups {

    static void register(MashupServer s) {
    }
}
