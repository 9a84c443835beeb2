/*
 * Serializable record of one survey question. Most fields are strings; the answered map, the
 * option-name array and the option objects are the exceptions. The accessors read and write fields
 * with no checks. The question screen reads qtype, hidden, mandatory, the statement and options,
 * and writes answer and hidden. The summary reads the display statement, answer, qtype and
 * mandatory.
 */
package com.melralor.mooestroudla.survey.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.ArrayList;

/**
 * One question of a survey as the server sends it; the answer is kept here until it is sent.
 */
public class SurveyQuestionVO implements Serializable {

    /**
     * Question lists stored in the model file only deserialize while this value matches the class.
     */
    private static final long serialVersionUID = 1L;
    private HashMap<String, Object> answered;
    /**
     * Set by the question screen as trimmed essay text or as checked option names joined by "|",
     * such as "A|C". The summary treats "MelralorNull" or blank as unanswered and cuts a
     * "_accepted" or "_rejected" suffix.
     */
    private String answer;
    private String[] questionOptions;
    /**
     * Entity-encoded text that the summary decodes before showing it.
     */
    private String questionStatementDisplay;
    private String category;
    private String cellId;
    /**
     * "=" shows the question when the parent option named by dependsValue is checked; any other
     * value shows it when that option is not checked.
     */
    private String dependsComparator;
    /**
     * Holds the id of the parent question whose options decide whether this one is shown.
     */
    private String dependsOn;
    /**
     * Compared with the parent's option names.
     */
    private String dependsValue;
    private String display;
    /**
     * Only "true" makes this question drive others in validateDependency.
     */
    private String hasDependency;
    /**
     * "false" means shown; any other value, including null, is skipped by the question screen, and
     * validateDependency writes "true" or "false".
     */
    private String hidden;
    /**
     * Sent as "id" with the answer and matched against the dependsOn of other questions.
     */
    private String id;
    private String indexChild;
    private String indexParent;
    private String isMandatory;
    /**
     * "1" shows the mandatory mark on the question screen and in the summary.
     */
    private String mandatory;
    /**
     * DESCRIPTION and ESSAY select those screens; any other value is shown as an option list.
     */
    private String qtype;
    private String questionCorrect;
    private String questionId;
    /**
     * HTML loaded into the question or description WebView.
     */
    private String questionStatement;
    private String score;
    private String statusQuestion;
    private String surveyId;
    private String sync;
    /**
     * The same list backs the option adapter, so selection changes land here directly.
     */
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

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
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

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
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

    public String getIndexChild() {
        return indexChild;
    }

    public void setIndexChild(String indexChild) {
        this.indexChild = indexChild;
    }

    public String getIndexParent() {
        return indexParent;
    }

    public void setIndexParent(String indexParent) {
        this.indexParent = indexParent;
    }

    public String getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(String isMandatory) {
        this.isMandatory = isMandatory;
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

    public String getQuestionCorrect() {
        return questionCorrect;
    }

    public void setQuestionCorrect(String questionCorrect) {
        this.questionCorrect = questionCorrect;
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

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getStatusQuestion() {
        return statusQuestion;
    }

    public void setStatusQuestion(String statusQuestion) {
        this.statusQuestion = statusQuestion;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getSync() {
        return sync;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public ArrayList<SurveyOptionVO> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<SurveyOptionVO> options) {
        this.options = options;
    }
}
