package com.melralor.mooestroudla.attendance;

/**
 * Constants of the attendance screens.
 */
public class AttendanceConstants {

	/**
	 * Who opens attendance: a student looking at the own attendance of a course, or a professor
	 * looking at a course's sessions and students.
	 */
	public enum TYPE {
		/**
		 * STUDENT_DASH adds the student fragment. PROFESSOR_DASH builds both professor fragments
		 * and adds tabs when "tabs" is true.
		 */
		STUDENT_DASH, PROFESSOR_DASH
	}

	/** Tags of the professor's tabs. */
	public static final String TAB_SESSIONS = "TAB_SESSIONS";
	/**
	 * Used as tab tags. onTabSelected checks only TAB_SESSIONS; any other tag shows students.
	 */
	public static final String TAB_STUDENTS = "TAB_STUDENTS";

	/** Mashups of the professor's sessions (named after the other attendance mashups). */
	public static final String ATTEN_GET_LIST_BY_SESSION_CLIENT = "attenGetListBySessionClientV2";
	public static final String ATTEN_GET_LIST_BY_SESSION_DETAIL_CLIENT = "attenGetListBySessionDetailClientV2";
	public static final String ATTEN_SEND_STUDENT_SESSION_CLIENT = "attenSendStudentSessionClientV2";
}
