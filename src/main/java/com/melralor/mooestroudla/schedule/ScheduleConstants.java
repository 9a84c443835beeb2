/*
 * Holds the shared values for the schedule screens: the row-kind count, the getter names used for
 * grouping, the display modes, action names and client identifiers.
 */
package com.melralor.mooestroudla.schedule;

public class ScheduleConstants {


    /**
     * The adapters use this as their view-type count and treat TOTAL_GROUPED - 1 as the class-row
     * level.
     */
    public static int TOTAL_GROUPED = 2;

    /**
     * Getters are named here by their string names, currently only getDay.
     */
    public static String[] METHOD_TO_GROUP = new String[]{"getDay"};

    /**
     * Constants to know what information we display.
     */
    public enum TYPE {
        DASH,
        COURSE
    }

    // Action Constants
    //SCHEDULE
    public static final String ACTION_GET_SCHEDULE_COURSE = "ACTION_GET_SCHEDULE_COURSE";
    public static final String ACTION_GET_SCHEDULE_GRID = "ACTION_GET_SCHEDULE_GRID";
    public static final String ACTION_GET_SCHEDULE_DASH = "ACTION_GET_SCHEDULE_DASH";

    public static final String SCHEDULE_GET_GRID_CLIENT = "scheduleGetScheduleClient";
    public static final String SCHEDULE_GET_WEEK_CLIENT = "scheduleGetWeeklyClient";
    public static final String SCHEDULE_GET_COURSE_CLIENT = "scheduleGetCourseScheduleClientV2";

}
