package com.melralor.mooestroudla.newsurvey.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;

/**
 * One question of a survey; sync is false while its answer (stamped with timestamp, in server seconds) has not been uploaded, order is its index in the whole list.
 */
public class SurveyQuestionVO implements Serializable {

    private static final long serialVersionUID = 1L;
    private HashMap<String, Object> answered;
    private String answer;
    private String[] questionOptions;
    private String questionStatementDisplay;
    private String category;
    private String dependsComparator;
    private String dependsOn;
    private String dependsValue;
    private String hasDependency;
    private String hidden;
    private String id;
    private String indexParent;
    private String mandatory;
    private String qtype;
    private String questionId;
    private String questionStatement;
    private String surveyId;
    private boolean sync;
    private long timestamp;
    private int order;
    private ArrayList<SurveyOptionVO> options;

    public HashMap<String, Object> getAnswered() {
        return answered;
    }

    public void setAnswered(HashMap<String, Object> answered) {
        this.answered = answered;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String[] getQuestionOptions() {
        return questionOptions;
    }

    public void setQuestionOptions(String[] questionOptions) {
        this.questionOptions = questionOptions;
    }

    public String getQuestionStatementDisplay() {
        return questionStatementDisplay;
    }

    public void setQuestionStatementDisplay(String questionStatementDisplay) {
        this.questionStatementDisplay = questionStatementDisplay;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDependsComparator() {
        return dependsComparator;
    }

    public void setDependsComparator(String dependsComparator) {
        this.dependsComparator = dependsComparator;
    }

    public String getDependsOn() {
        return dependsOn;
    }

    public void setDependsOn(String dependsOn) {
        this.dependsOn = dependsOn;
    }

    public String getDependsValue() {
        return dependsValue;
    }

    public void setDependsValue(String dependsValue) {
        this.dependsValue = dependsValue;
    }

    public String getHasDependency() {
        return hasDependency;
    }

    public void setHasDependency(String hasDependency) {
        this.hasDependency = hasDependency;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIndexParent() {
        return indexParent;
    }

    public void setIndexParent(String indexParent) {
        this.indexParent = indexParent;
    }

    public String getMandatory() {
        return mandatory;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public String getQtype() {
        return qtype;
    }

    public void setQtype(String qtype) {
        this.qtype = qtype;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionStatement() {
        return questionStatement;
    }

    public void setQuestionStatement(String questionStatement) {
        this.questionStatement = questionStatement;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public boolean getSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<SurveyOptionVO> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<SurveyOptionVO> options) {
        this.options = options;
    }
}
