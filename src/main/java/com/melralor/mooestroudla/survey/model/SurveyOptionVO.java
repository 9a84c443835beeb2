/*
 * Serializable holder of one answer option: its display name, its type and whether the user has
 * checked it.
 */
package com.melralor.mooestroudla.survey.model;

import java.io.Serializable;

/**
 * One option of a choice question; type is the question's qtype.
 */
public class SurveyOptionVO implements Serializable {

    private static final long serialVersionUID = 1L;
    private String optionName;
    /**
     * The question screen compares this with SINGLECHOICE to decide whether checking it unchecks
     * the others.
     */
    private String type;
    /**
     * Flipped in place by option clicks, then read by saveAnswer and validateDependency.
     */
    private boolean optionSelected;

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isOptionSelected() {
        return optionSelected;
    }

    public void setOptionSelected(boolean optionSelected) {
        this.optionSelected = optionSelected;
    }
}
