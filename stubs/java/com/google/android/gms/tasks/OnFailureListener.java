/*
 * Stand-in for Google Play services' OnFailureListener, which no registry serves: told why a
 * Task failed.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
