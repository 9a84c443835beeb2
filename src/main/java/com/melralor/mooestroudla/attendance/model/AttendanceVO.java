package com.melralor.mooestroudla.attendance.model;

import java.io.Serializable;

/**
 * One class session of a student: date, start and end time and whether it was attended.
 */
public class AttendanceVO implements Serializable {

	/**
	 * Fixed so copies written by Java serialization stay readable after changes it tolerates, such
	 * as an added field.
	 */
	private static final long serialVersionUID = 1L;

	private String date;
	private String start;
	private String end;
	/** The server's "attended" value. */
	private String status;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
