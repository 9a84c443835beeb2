/* Part of the mashup server stand-in (see MashupServer): the mashups of survey, newsurvey. */
package com.melralor.mashupserver;

class SurveyMashups {

    static void register(MashupServer s) {
    }
}
