package com.melralor.mooestroudla.grades.model;

import java.io.Serializable;

/**
 * A student of a course as the professor's grade screens show it: id, name, picture and,
 * in an activity's list, that student's grade.
 */
public class StudentsVO implements Serializable {

	/**
	 * Serializable with a fixed id, so stored or passed instances still read back after fields are
	 * added; removing or retyping a field still breaks them.
	 */
	private static final long serialVersionUID = 1L;

	private String studentId;
	private String studentName;
	/** Small picture of the student. */
	private String url;
	/**
	 * Kept as display text, with no numeric form.
	 */
	private String grade;

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

}
