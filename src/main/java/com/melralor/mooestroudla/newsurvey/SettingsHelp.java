package com.melralor.mooestroudla.newsurvey;

import java.util.HashMap;

/**
 * Supplies help texts for a screen, keyed by title.
 */
public interface SettingsHelp {

    /** Return a HashMap with the help texts
     *
     * @param actionBarTitle settings actionBarTitle
     * @return HashMap
     */
    HashMap<String, String> getHelp(String actionBarTitle);
}
