/* Part of the mashup server stand-in (see MashupServer): the mashups of social, maps, notification. */
package com.melralor.mashupserver;

class SocialMapsNotificationMashups {

    static void register(MashupServer s) {
    }
}
