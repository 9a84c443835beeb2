/*
 * Serializable holder for one course row of the student's record. HistoricalCourseAdapter reads
 * six of its values: name, code, semester, credits, status and grade. Every value, credits and
 * grade included, is kept as the text it was set with, so this class parses and checks nothing.
 */
package com.melralor.mooestroudla.historicalcourse.model;

import java.io.Serializable;

/**
 * One course of the student's record, as listed by the historical courses mashup. Serializable
 * because lists of it are stored inside HistoricalCourseModel.
 */
public class HistoricalCourseVO implements Serializable {

    /**
     * Fixed so lists serialized into HistoricalCourseModel still deserialize after compatible
     * changes; changing it makes stored data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4126675092398452311L;

    private String course;
    private String statusCode;
    private String cellId;
    private String level;
    private String status;
    /**
     * Text, not a number; the adapter only formats it into a string resource.
     */
    private String credits;
    private String grade;
    private String courseNumber;
    private String courseCode;
    private String semenster;
    private String courseName;

    public void setCourse(String course) {
        this.course = course;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setCourseNumber(String courseNumber) {
        this.courseNumber = courseNumber;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getSemenster() {
        return semenster;
    }

    public void setSemenster(String semenster) {
        this.semenster = semenster;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
