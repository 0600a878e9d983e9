package com.tallelix.prudent_plus.callbacks;

/**
 * Reports a true or false state, such as whether the footer is to be hidden.
 */
public interface BooleanListener {

    void onToggle(boolean value);
}
