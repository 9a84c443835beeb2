/*
 * Holds one course parsed by CourseTask from the web-service JSON, and also serves as a group
 * header row that CourseModel.getCourseGroupedList builds, where only level and courseName are
 * set. Lists of these objects are written with Java serialization to CourseModel's private file,
 * so every field must stay serializable. CourseModel calls the public no-argument getters named in
 * CourseConstants.METHOD_TO_GROUP by reflection, so renaming one of those getters makes its
 * grouping value null.
 */
package com.melralor.mooestroudla.course.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CourseVO implements Serializable, Cloneable {
    /**
     * Fixed id that lets CourseModel.loadData read back the lists written by persistData; if it
     * changes, the stored file fails to deserialize, and loadData logs the error and starts with
     * an empty map.
     */
    private static final long serialVersionUID = 8657778619781344328L;

    // Properties
    private String subject;
    private String courseIdWS;
    private String courseId;
    /**
     * CourseTask fills this with "0" when the JSON entry has no courseIdMoodle; most other text
     * fields fall back to "".
     */
    private String courseIdMoodle;
    private String typeId;
    private String typeDisplay;
    private String period;
    private String professorName;
    private String professorId;
    private String courseShortName;
    private String realShortName;
    private String courseNumber;
    private String pidm;
    private String courseName;
    private String nrc;
    private String displayCode;
    private String courseType;
    private String courseIdUdla;
    private String campus;
    private String educCode;
    /**
     * ssoType and ssoUrl are read from the entry's nested "sso" object rather than from the entry
     * itself.
     */
    public String ssoType;
    public String ssoUrl;
    /**
     * CourseTask builds this with one map per element of the JSON "professorList", keyed
     * "professorEmail" and "professorName". If an element lacks either key, the list keeps only
     * the elements that came before it.
     */
    private ArrayList<HashMap<String, String>> professorList;
    // The grouping level of the course header
    private int level;
    // If the course has course assistance
    private String courseAssistance;

    public String getEducCode() {
        return educCode;
    }

    public void setEducCode(String educCode) {
        this.educCode = educCode;
    }

    public String getCampus() {
        return campus;
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }

    public String getCourseIdUdla() {
        return courseIdUdla;
    }

    public void setCourseIdUdla(String courseIdUdla) {
        this.courseIdUdla = courseIdUdla;
    }

    public String getNrc() {
        return nrc;
    }

    public void setNrc(String nrc) {
        this.nrc = nrc;
    }

    public String getDisplayCode() {
        return displayCode;
    }

    public void setDisplayCode(String displayCode) {
        this.displayCode = displayCode;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCourseShortName() {
        return courseShortName;
    }

    public void setCourseShortName(String courseShortName) {
        this.courseShortName = courseShortName;
    }

    public String getCourseName() {
        return courseName;
    }

    /**
     * Header rows reuse this field to hold the group value, which is null when the getter lookup
     * by reflection fails.
     */
    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseNumber() {
        return courseNumber;
    }

    public void setCourseNumber(String courseNumber) {
        this.courseNumber = courseNumber;
    }

    public String getProfessorName() {
        return professorName;
    }

    public void setProfessorName(String professorName) {
        this.professorName = professorName;
    }

    public String getProfessorId() {
        return professorId;
    }

    public void setProfessorId(String professorId) {
        this.professorId = professorId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeDisplay() {
        return typeDisplay;
    }

    public void setTypeDisplay(String typeDisplay) {
        this.typeDisplay = typeDisplay;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseIdMoodle() {
        return courseIdMoodle;
    }

    public void setCourseIdMoodle(String courseIdMoodle) {
        this.courseIdMoodle = courseIdMoodle;
    }

    public String getCourseIdWS() {
        return courseIdWS;
    }

    public void setCourseIdWS(String courseIdWS) {
        this.courseIdWS = courseIdWS;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPidm() {
        return pidm;
    }

    public void setPidm(String pidm) {
        this.pidm = pidm;
    }

    public ArrayList<HashMap<String, String>> getProfessorList() {
        return professorList;
    }

    public void setProfessorList(ArrayList<HashMap<String, String>> professorList) {
        this.professorList = professorList;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Header rows get their grouping index here, 0 for the first key in METHOD_TO_GROUP.
     * CourseTask gives each parsed course CourseConstants.TOTAL_GROUPED - 1.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Object.clone makes a shallow copy, so the copy and the original share the same professorList
     * instance.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getCourseAssistance() {
        return courseAssistance;
    }

    /**
     * CourseTask stores "N" here when the JSON entry has no course_assistance value.
     */
    public void setCourseAssistance(String courseAssistance) {
        this.courseAssistance = courseAssistance;
    }

    public String getRealShortName() {
        return realShortName;
    }

    public void setRealShortName(String realShortName) {
        this.realShortName = realShortName;
    }

    public String getSsoType() {
        return ssoType;
    }

    public String getSsoUrl() {
        return ssoUrl;
    }

    public void setSsoType(String ssoType) {
        this.ssoType = ssoType;
    }

    public void setSsoUrl(String ssoUrl) {
        this.ssoUrl = ssoUrl;
    }
}
