package com.melralor.mooestroudla.announcement;

/**
 * Constants of the announcement screens.
 */
public class AnnouncementConstants {

	/**
	 * DASH lists the user's announcements, COURSE a course's; NEW opens the form for a course
	 * picked from the dashboard.
	 */
	public enum TYPE {
		DASH, COURSE, NEW
	}

	/** Announcement lists of the user and of one course (named after the message lists). */
	public static final String ANN_LIST_USER_CLIENT = "annListUserClientV2";
	/**
	 * executeTask sends DASH to the user list and every other type, including null, to the course
	 * list.
	 */
	public static final String ANN_LIST_COURSE_CLIENT = "annListCourseClientV2";
}
