/*
 * Holds the string keys used by the survey screens: the service method names sent with each task,
 * the question types and user status values compared against server data, the bundle keys for
 * passing a survey or its questions between fragments, and a dashboard type enum.
 */
package com.melralor.mooestroudla.survey;

public class SurveyConstants {

    //region Constants
    public static final String SURVEY_QUESTION_GET_LIST_CLIENT = "surveyQuestionGetListClientV2";
    public static final String SURVEY_GET_LIST_CLIENT = "surveyGetListClientV2";
    public static final String SURVEY_ANSWER_QUESTION_CLIENT = "surveyAnswerQuestionClientV2";
    public static final String SURVEY_SEND_SURVEY_CLIENT = "surveySendSurveyClientV2";


    //constantes de la web
    public static final String ESSAY = "essay";
    public static final String MULTICHOICE = "multichoice";
    public static final String DESCRIPTION = "description";
    public static final String SINGLECHOICE = "singlechoice";
    public static final String KEY_QUESTION = "questions";
    public static final String KEY_SURVEY = "survey";
    public static final String ANSWERED = "answered";
    public static final String ANSWERING = "answering";
    public static final String NOT_ANSWERED = "not answered";
    /**
     * An answer equal to this value counts as unanswered in
     * SurveyDescriptionFragment.loadQuestion, the same as an empty answer.
     */
    public static final String MELRALOR_NULL = "MelralorNull";

    //Visual constats
    public enum TYPE {
        STUDENT_DASH,
        PROFESSOR_DASH
    }
    //endregion
}
