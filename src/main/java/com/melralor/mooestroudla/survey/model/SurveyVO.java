/*
 * Holds one survey's fields as plain strings plus one boolean, each with a getter and a setter
 * that store and return the value without any check, so every string field stays null and
 * cornerTag stays false until its setter is called.
 */
package com.melralor.mooestroudla.survey.model;

import java.io.Serializable;

/**
 * One survey of the list as the server sends it; kept serialized in SurveyModel and passed to the screens as an argument.
 */
public class SurveyVO implements Serializable {

    /**
     * A fixed serialVersionUID lets copies serialized earlier still deserialize after compatible
     * changes to the fields; changing it makes those stored copies fail to load.
     */
    private static final long serialVersionUID = 1L;
    private String userStatus;
    private String surveyName;
    /**
     * Spelled validatyDate here and in its getter and setter; it is a plain string, so no date
     * format is checked.
     */
    private String validatyDate;
    private String surveyId;
    private String surveyQuestion;
    private String surveyDescription;
    private String url;
    private boolean cornerTag;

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

    public boolean isCornerTag() {
        return cornerTag;
    }

    public void setCornerTag(boolean cornerTag) {
        this.cornerTag = cornerTag;
    }
}
