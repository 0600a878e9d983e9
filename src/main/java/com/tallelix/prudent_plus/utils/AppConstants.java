package com.tallelix.prudent_plus.utils;

import com.tallelix.prudent_plus.DemoActivity;

/**
 * Values shared by the service calls.
 */
public class AppConstants {

    /**
     * The service key sent as each call's Key parameter: the key DemoActivity decoded at
     * start-up, read when this class is first used (after the splash screen has run).
     */
    public static final String SERVICE_KEY = DemoActivity.getDecodedKey();
}
