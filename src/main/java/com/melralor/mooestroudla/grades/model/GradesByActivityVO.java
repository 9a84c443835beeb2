/*
 * Serializable holder for one student's entry in an activity: small image URL, full name, grade
 * and two reference strings, each read and written through plain getters and setters with no
 * checks.
 */
package com.melralor.mooestroudla.grades.model;

import java.io.Serializable;

/***
 * Class used to save the information of students and their particular grade in different activities
 */
public class GradesByActivityVO implements Serializable {

	/**
	 * Keeping this fixed lets previously serialized instances still deserialize after the class
	 * changes; altering it makes them fail.
	 */
	private static final long serialVersionUID = 2658110745171771748L;

	private String imageUrlSmall;
	private String studentFullName;
	/**
	 * Stored as text, not a number, and null until set.
	 */
	private String grade;
	private String subreference;
	private String reference;

	public String getImageUrlSmall() {
		return imageUrlSmall;
	}

	public void setImageUrlSmall(String imageUrlSmall) {
		this.imageUrlSmall = imageUrlSmall;
	}

	public String getStudentFullName() {
		return studentFullName;
	}

	public void setStudentFullName(String studentFullName) {
		this.studentFullName = studentFullName;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getSubreference() {
		return subreference;
	}

	public void setSubreference(String subreference) {
		this.subreference = subreference;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}	

}// close class
