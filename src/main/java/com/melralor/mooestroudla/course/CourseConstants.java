/*
 * Holds the shared keys, service names and grouping settings for the course screens.
 */
package com.melralor.mooestroudla.course;

public class CourseConstants {
    public static final String KEY_COURSE = "course";
    public static final String KEY_CLASS = "class";

    public static final String COURSE_ID_MELRALOR = "courseIdMelralor";
    public static final String COURSE_ID = "courseId";
    public static final String COURSE_NAME = "courseName";
    public static final String COURSE_SHORT_NAME = "courseShortName";
    public static final String COURSE_ID_MOODLE = "courseIdMoodle";
    public static final String COURSE_ID_WS = "courseIdWS";
    public static final String COURSE_LIST = "courseList";
    public static final String COURSE_LIST_RESPONSE = "courseListResponse";
    public static final String COURSE_GET_LIST_CLIENT = "courseGetListClientV2";
    /**
     * Used by CourseAdapter as its view type count, so course levels must stay below it.
     */
    public static int TOTAL_GROUPED = 2;
    /**
     * Names the CourseVO getter used for grouping.
     */
    public static String METHOD_TO_GROUP[] = {"getCourseNumber"};

    public static enum TYPE {DASH, NO_DASH}
}
