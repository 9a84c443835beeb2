package com.melralor.mooestroudla.newsurvey.model;

import java.io.Serializable;

/**
 * One option of a choice or scale question: optionName is shown, optionType is what an answer sends, type is the question's qtype.
 */
public class SurveyOptionVO implements Serializable {

    private static final long serialVersionUID = 1L;
    private String optionName;
    private String optionType;
    private String type;
    private boolean optionSelected;

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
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
