package com.melralor.mooestroudla.attendance.model;

import java.io.Serializable;

/**
 * A student of the professor's attendance list with the share of classes attended.
 */
public class Attendance_Professor_StudentsVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String studentId;
	/**
	 * Shown as given by the server. It is not a number here.
	 */
	private String percentage;
	private String studentName;
	/** Picture of the student. */
	private String URL;
	/** Encrypted student id, sent when asking for the student's sessions. */
	private String cryptedId;

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getCryptedId() {
		return cryptedId;
	}

	public void setCryptedId(String cryptedId) {
		this.cryptedId = cryptedId;
	}

}
