/*
 * A serializable bean with one getter and setter per field and no logic. Every grid value (row,
 * column and span) is a String, so code that lays out the grid must parse it, fractional row
 * included. level is the only int field and multipleItem the only boolean.
 */
package com.melralor.mooestroudla.schedule.model;

import java.io.Serializable;

/**
 * One class of a schedule: course, times, room, and where it sits in the weekly grid
 * (row and spanModules in modules, column, colour; multipleItem when it shares its slot).
 * level 0 is a class row, 1 a day header in the lists.
 */
public class ScheduleVO implements Serializable {

	/**
	 * Fixed at 1, so stored copies read back only while this value stays the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Times are kept as the text the data carries; nothing here parses them or checks that the
	 * start comes before the end.
	 */
	private String startTime;
	private String endTime;
	private String classroom;
	private String day;
	private String classroomType;
	/**
	 * courseCode and courseInternalCode are separate fields, and nothing in this class links them.
	 */
	private String courseCode;
	private String courseName;
	private String professor;
	private String campus;
	/** Module where the class starts (may be fractional). */
	private String row;
	/** Day column. */
	private String column;
	/** How many modules it lasts. */
	private String spanModules;
	/** "#RRGGBB". */
	private String backgroundColor;
	/**
	 * Defaults to false, the case of a class alone in its slot.
	 */
	private boolean multipleItem;
	private String multipleItemPosition;
	private String note;
	/**
	 * Defaults to 0, so an object is a class row until level 1 is set.
	 */
	private int level;
	private String courseInternalCode;
	private String courseType;
	private String cellId;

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

	public String getClassroom() {
		return classroom;
	}

	public void setClassroom(String classroom) {
		this.classroom = classroom;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getClassroomType() {
		return classroomType;
	}

	public void setClassroomType(String classroomType) {
		this.classroomType = classroomType;
	}

	public String getCourseCode() {
		return courseCode;
	}

	public void setCourseCode(String courseCode) {
		this.courseCode = courseCode;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getProfessor() {
		return professor;
	}

	public void setProfessor(String professor) {
		this.professor = professor;
	}

	public String getCampus() {
		return campus;
	}

	public void setCampus(String campus) {
		this.campus = campus;
	}

	public String getRow() {
		return row;
	}

	public void setRow(String row) {
		this.row = row;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getSpanModules() {
		return spanModules;
	}

	public void setSpanModules(String spanModules) {
		this.spanModules = spanModules;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public boolean getMultipleItem() {
		return multipleItem;
	}

	public void setMultipleItem(boolean multipleItem) {
		this.multipleItem = multipleItem;
	}

	public String getMultipleItemPosition() {
		return multipleItemPosition;
	}

	public void setMultipleItemPosition(String multipleItemPosition) {
		this.multipleItemPosition = multipleItemPosition;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * A plain int with no range check; any value is stored as given.
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getCourseInternalCode() {
		return courseInternalCode;
	}

	public void setCourseInternalCode(String courseInternalCode) {
		this.courseInternalCode = courseInternalCode;
	}

	public String getCourseType() {
		return courseType;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

}
