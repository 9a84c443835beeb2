package com.melralor.mooestroudla.attendance.model;

import java.io.Serializable;

/**
 * One class session of a course as the professor sees it: date, times, how many of the
 * course's students attended and whether the attendance can still be edited.
 */
public class Attendance_Professor_SessionVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String date;
	private String startTime;
	private String endTime;
	/**
	 * Count of students who attended, as text. Read together with totalCourse, for example "18" of
	 * "25".
	 */
	private String attended;
	private String totalCourse;
	/** "true" while the session can be edited. */
	private String editable;
	/**
	 * Unique only within its course. The detail key joins it to the course key.
	 */
	private String sessionId;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getAttended() {
		return attended;
	}

	public void setAttended(String attended) {
		this.attended = attended;
	}

	public String getTotalCourse() {
		return totalCourse;
	}

	public void setTotalCourse(String totalCourse) {
		this.totalCourse = totalCourse;
	}

	/**
	 * The detail screen accepts "true" in any case or "1" as editable, and anything else, null
	 * too, as not.
	 */
	public String getEditable() {
		return editable;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
