package com.tallelix.prudent_plus.callbacks;

/**
 * Reports an event of a list row: an event code, and a row position or a spinner index.
 */
public interface ByteIntListener {

    void onByteEvent(byte code, int value);
}
