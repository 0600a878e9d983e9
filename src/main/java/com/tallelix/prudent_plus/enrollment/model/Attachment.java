/*
 * Serves two uses with one mutable object: a photo (bitmap, content, size, captured) or a
 * transaction row (transaction id, date, amount, status). The accessors do no checks, so any field
 * a use leaves unset stays null, false or 0.
 */
package com.tallelix.prudent_plus.enrollment.model;

import android.graphics.Bitmap;

/**
 * A transaction row of a policy, or a photo attached to a support request.
 */
public class Attachment {

    private int id;
    /**
     * The Bitmap is held by reference, so its memory stays in use for as long as this object is
     * reachable.
     */
    private Bitmap bitmap;
    private String content;
    private String size;
    private boolean captured;
    private String transactionId;
    private String transactionDate;
    /**
     * amount is text, not a number; totals need parsing by the caller.
     */
    private String amount;
    private String status;

    public void setId(int id) {
        this.id = id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isCaptured() {
        return captured;
    }

    public void setCaptured(boolean captured) {
        this.captured = captured;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
