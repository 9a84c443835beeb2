package com.melralor.mooestroudla.grades.model;

import java.io.Serializable;

/**
 * One row of a grades list: a component (cellId "component", a header with its weight
 * and grade) or one of its activities. GradesTask fills it from the grade lists; it is kept in
 * the serialized grade models and handed between fragments.
 */
public class GradesVO implements Serializable {

	/**
	 * The grade models are stored serialized, so changing this id makes their stored copies
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * On a component row this is the component's grade, on an activity row the activity's.
	 */
	private String grade;
	private String activityId;
	private String name;
	private String studentId;
	/** "component" marks a concept row, anything else an activity. */
	private String cellId;
	/** Weight in the final grade, shown as given. */
	private String weight;

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
