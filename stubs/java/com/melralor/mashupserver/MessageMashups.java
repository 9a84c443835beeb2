/* Part of the mashup server stand-in (see MashupServer): the mashups of message, participant. */
package com.melralor.mashupserver;

class MessageMashups {

    static void register(MashupServer s) {
    }
}
