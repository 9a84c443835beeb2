/*
 * Holds one survey's data as a mutable serializable bean. Every field is a String except the
 * boolean questionsSync, and each is read and written through a plain getter and setter pair.
 * Nothing is validated or derived, so values come back exactly as they were set. Unset String
 * fields read as null, while questionsSync reads false.
 */
package com.melralor.mooestroudla.newsurvey.model;

import java.io.Serializable;

public class SurveyVO implements Serializable {

    /**
     * This is a fixed serialization id, so changing it makes instances serialized earlier fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 2061147563145639086L;
    private String userStatus;
    private String surveyName;
    /**
     * Kept as a raw String: no date parsing or format check happens anywhere in this class.
     */
    private String validatyDate;
    private String surveyId;
    private String surveyQuestion;
    private String surveyDescription;
    private String url;
    private String subjectName;
    private String professorName;
    private String programCode;
    private String programName;
    private String subjectId;
    private String professorId;
    /**
     * This is the only primitive field, so a fresh instance reports false here, while every other
     * field reports null.
     */
    private boolean questionsSync;
    /**
     * Stored independently of userStatus, so setting one never updates the other.
     */
    private String statusDisplay;
    private String subjectType;

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public String getValidatyDate() {
        return validatyDate;
    }

    public void setValidatyDate(String validatyDate) {
        this.validatyDate = validatyDate;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getSurveyQuestion() {
        return surveyQuestion;
    }

    public void setSurveyQuestion(String surveyQuestion) {
        this.surveyQuestion = surveyQuestion;
    }

    public String getSurveyDescription() {
        return surveyDescription;
    }

    public void setSurveyDescription(String surveyDescription) {
        this.surveyDescription = surveyDescription;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getProfessorName() {
        return professorName;
    }

    public void setProfessorName(String professorName) {
        this.professorName = professorName;
    }

    public String getProgramCode() {
        return programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getProfessorId() {
        return professorId;
    }

    public void setProfessorId(String professorId) {
        this.professorId = professorId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    /**
     * This boolean getter uses the is-prefix bean convention, unlike the other getters.
     */
    public boolean isQuestionsSync() {
        return questionsSync;
    }

    public void setQuestionsSync(boolean questionsSync) {
        this.questionsSync = questionsSync;
    }

    public String getStatusDisplay() {
        return statusDisplay;
    }

    public void setStatusDisplay(String statusDisplay) {
        this.statusDisplay = statusDisplay;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }
}
