package com.tallelix.prudent_plus.enrollment.model;

import java.util.ArrayList;

/**
 * Cache of the enrollment list screens, reset each time one of them is created.
 */
public class EnrollmentCache {

    public static ArrayList<EnrollmentCache> cacheList = new ArrayList<EnrollmentCache>();
}
