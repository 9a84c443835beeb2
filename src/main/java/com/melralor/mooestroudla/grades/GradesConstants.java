/*
 * Holds the string keys, service names, response field names, tab tags and screen types shared by
 * the grades screens. Each value is matched by exact text against request maps, server responses
 * or tab tags, so changing one changes the key the other side must use.
 */
package com.melralor.mooestroudla.grades;

public class GradesConstants {

	public static final String USER_FULLNAME = "userFullName";
	
	public static final String USER_ID = "userID";
	
	public static final String STUDENT_FULLNAME = "studentFullName";
	
	public static final String STUDENT_ID = "studentId";
	
	public static final String SUBJECT_ID = "subjectId";
	
	public static final String URL = "url";
	
	public static final String IMAGE_URL_SMALL = "imageURLSmall";
	
	public static final String TEXT = "text";
	
	public static final String LEVEL = "level";
	
	public static final String LEGEND_ONE = "leyend1";
	
	public static final String LEGEND_TWO = "leyend2";
	
	public static final String GRADE = "grade";
	
	public static final String ACTIVITY_NAME = "activityName";
	
	public static final String ACTIVITY_ID = "activityId";
	
	public static final String CAMPUS_ID = "campusId";
	
	public static final String VIGENCY = "vigency";
	
	public static final String STUDENT_NAME = "studentName";
	
	/**
	 * Service names passed to GradesTask.executeTask, as the concept list does with
	 * GRADES_ACTIVITIES_CLIENT.
	 */
	public static final String GRADES_ACTIVITIES_CLIENT = "gradesGetActivityClientV2";
	
	public static final String GRADES_STUDENTS_CLIENT = "gradesGetStudentListClientV2";
	
	public static final String GRADES_GRD_BY_ACT_CLIENT = "gradesGetGradeByActivityClientV2";
	
	public static final String GRADES_GRD_BY_COURSE_CLIENT = "gradesGetGradesByCourseClientV2";
	
	/**
	 * Each response name pairs with a field that holds its items; every _LIST field name is
	 * "list".
	 */
	public static final String GRADES_ACTIVITIES_LIST_RESP = "gradesActivityListResponse";
	
	public static final String GRADES_ACTIVITIES_LIST_RESP_LIST = "list";
	
	public static final String GRADES_STUDENTS_LIST_RESP = "gradesStudentListResponse";
	
	public static final String GRADES_STUDENTS_LIST_RESP_LIST = "list";
	
	public static final String GRADES_LIST_BY_ACT_RESP = "gradeListByActivityResponse";
	
	public static final String GRADES_LIST_BY_ACT_RESP_LIST = "list";
	
	public static final String GRADES_LIST_BY_COURSE_RESP = "gradeListByCourseResponse";
	
	public static final String GRADES_LIST_BY_COURSE_RESP_INFO = "text";
	
	public static final String GRADES_LIST_BY_COURSE_RESP_LIST = "list";
	
	public static final String KEY_ACTIVITIES = "activities";
	
	public static final String KEY_ACTIVITY = "activity";
	
	public static final String KEY_STUDENTS = "students";
	
	public static final String KEY_STUDENT = "student";
	
	public static final String KEY_GRADES_BY_ACT = "gradesByAct";
	
	public static final String KEY_GRADES = "grades";
	
	public static final String KEY_ACT_ID = "activityId";
	
	public static final String KEY_STU_ID = "studentId";
	
	/**
	 * Used as action-bar tab tags. GradesActivity compares a selected tab's tag with
	 * TAB_ACTIVITIES and treats any other tag as the student tab.
	 */
	public static final String TAB_ACTIVITIES = "ACTIVITIES";
	
	public static final String TAB_STUDENT = "STUDENT";
	
	/**
	 * GradesActivity handles STUDENT_COURSE and PROFESSOR_COURSE; any other value reaches its
	 * default branch and shows no fragment.
	 */
	public static enum TYPE { STUDENT_COURSE, PROFESSOR_COURSE, PROFESSOR_ACTIVITIES, PROFESSOR_STUDENTS, ACTIVITY_DETAIL, STUDENT_DETAIL };
}
