/*
 * Holds one student's academic summary as serializable strings; the task fills it from the grade
 * reply, and the model stores it under a key in its saved map.
 */
package com.melralor.mooestroudla.historicalcourse.model;

import java.io.Serializable;

public class HistoricalCourseInfoVO implements Serializable {

    /**
     * Every field is a String that the task sets to "--" when the reply lacks the matching key.
     */
    private String carrer;
    private String carrerAverage;
    private String studentName;
    private String enrollment;
    private String approvedCourses;
    private String regimen;
    private String faculty;
    private String academicProgress;
    private String curriculumProgress;
    private String campus;

    private String avanceMalla;

    /**
     * Kept fixed because instances are written into the model's file; changing it makes those
     * saved objects unreadable, and loadData then starts with an empty map.
     */
    private static final long serialVersionUID = -9035527054086858423L;

    public String getCarrer() {
        return carrer;
    }

    public void setCarrer(String carrer) {
        this.carrer = carrer;
    }

    public String getCarrerAverage() {
        return carrerAverage;
    }

    public void setCarrerAverage(String carrerAverage) {
        this.carrerAverage = carrerAverage;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getEnrollment() {
        return enrollment;
    }

    public void setEnrollment(String enrollment) {
        this.enrollment = enrollment;
    }

    public String getApprovedCourses() {
        return approvedCourses;
    }

    public void setApprovedCourses(String approvedCourses) {
        this.approvedCourses = approvedCourses;
    }

    public String getRegimen() {
        return regimen;
    }

    public void setRegimen(String regimen) {
        this.regimen = regimen;
    }

    public String getFaculty() {
        return faculty;
    }

    public void setFaculty(String faculty) {
        this.faculty = faculty;
    }

    public String getAcademicProgress() {
        return academicProgress;
    }

    public void setAcademicProgress(String academicProgress) {
        this.academicProgress = academicProgress;
    }

    public String getCurriculumProgress() {
        return curriculumProgress;
    }

    public void setCurriculumProgress(String curriculumProgress) {
        this.curriculumProgress = curriculumProgress;
    }

    public String getCampus() {
        return campus;
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }

    public String getAvanceMalla() {
        return avanceMalla;
    }

    public void setAvanceMalla(String avanceMalla) {
        this.avanceMalla = avanceMalla;
    }
}
