/*
 * Holds the string keys and service names shared by the participant classes, plus the TYPE values
 * that choose which list fragment ParticipantActivity shows.
 */
package com.melralor.mooestroudla.participant;

public class ParticipantConstants {
    public static final String PARTICIPANT_LIST = "participantList";

    public static final String PARTICIPANT_USER = "user";

    public static final String PROFILE_RESPONSE = "profileResponse";
    public static final String PROFILE_GET_PUBLIC_CLIENT = "profileGetPublicClientV2";

    public static final String KEY_PARTICIPANT = "participant";

    public enum TYPE {
        LIST, SELECT_LIST, SELECTED_LIST
    }

    /**
     * Service name that ParticipantListFragment passes to ParticipantTask.
     */
    public static final String MSG_RECIPENT_LIST_CLIENT = "msgRecipentListClientV2";
}
