/*
 * Stand-in for Google Play services' Task, which no registry serves: the pending result of a
 * Play services call, as VerifyOTPActivity and VerifyOTPLoginViaOTPActivity use it for the SMS
 * retriever. Only the two listener methods they call.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    /** Calls the listener on the main thread once the task has succeeded. */
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    /** Calls the listener on the main thread once the task has failed. */
    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
