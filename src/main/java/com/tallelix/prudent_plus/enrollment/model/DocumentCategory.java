package com.tallelix.prudent_plus.enrollment.model;

import java.io.Serializable;

/**
 * A document type that can be uploaded for a relation.
 */
public class DocumentCategory implements Serializable {

    private String docType;
    private String docId;

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }
}
