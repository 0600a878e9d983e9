/*
 * Holds one selectable sum insured as an id, a display label and a group name, all strings stored
 * and returned unchanged, with no premium field. It is Serializable with a derived
 * serialVersionUID, so changing its fields makes older serialized copies unreadable.
 */
package com.tallelix.prudent_plus.enrollment.model;

import java.io.Serializable;

/**
 * A sum insured a member can choose, with the premium found for it.
 */
public class SumInsuredOption implements Serializable {

    private String optionId;
    private String optionLabel;
    private String group;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionLabel() {
        return optionLabel;
    }

    public void setOptionLabel(String optionLabel) {
        this.optionLabel = optionLabel;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
