/*
 * Holds one transaction's id, date, amount and status as strings, each behind its own getter and
 * setter.
 */
package com.tallelix.prudent_plus.model;

/**
 * A payment transaction of a policy.
 */
public class TransactionRecord {

    private String transactionId;
    /**
     * Date and amount stay text in whatever form they were set, so sorting or summing needs a
     * parse first; as text, "9" sorts after "10".
     */
    private String transactionDate;
    private String amount;
    private String status;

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
