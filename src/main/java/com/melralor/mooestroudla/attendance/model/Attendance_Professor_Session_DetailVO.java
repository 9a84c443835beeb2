/*
 * A serializable holder for one student's row in a session's attendance list. The detail screen
 * counts and edits these, and a save sends each one's studentId with a "1" or "0" mark.
 */
package com.melralor.mooestroudla.attendance.model;

import java.io.Serializable;

/**
 * A student of one class session with whether the student attended it.
 */
public class Attendance_Professor_Session_DetailVO implements Serializable {

	/**
	 * Fixed at 1, so serialized instances stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String studentImage;
	private String studentName;
	private String studentAttended;
	/**
	 * Sent as "studentId" for each student when a session's attendance is saved.
	 */
	private String studentId;

	public String getStudentImage() {
		return studentImage;
	}

	public void setStudentImage(String studentImage) {
		this.studentImage = studentImage;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentAttended() {
		return studentAttended;
	}

	public void setStudentAttended(String studentAttended) {
		this.studentAttended = studentAttended;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

}
