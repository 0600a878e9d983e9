/*
 * Stores one message of a support thread: its date, sender, reply source, status and text, all
 * strings fixed by the constructor. There are no setters, so a changed message has to be
 * represented by a new instance.
 */
package com.tallelix.prudent_plus.model;

/**
 * A message of a support request thread.
 */
public class CommunicationItem {

    private String date;
    private String sender;
    private String replyFrom;
    private String status;
    private String message;

    public CommunicationItem(String date, String sender, String replyFrom, String status,
            String message) {
        this.date = date;
        this.sender = sender;
        this.replyFrom = replyFrom;
        this.status = status;
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public String getSender() {
        return sender;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
