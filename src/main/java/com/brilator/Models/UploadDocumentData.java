package com.brilator.Models;

/** A document the student is asked for: its name, whether it is uploaded and where it lies. */
public class UploadDocumentData {
    private String documentName;
    private boolean uploaded;
    private String url;

    public UploadDocumentData(String documentName, boolean uploaded, String url) {
        this.documentName = documentName;
        this.uploaded = uploaded;
        this.url = url;
    }

    public String getDocumentName() {
        return documentName;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public String getUrl() {
        return url;
    }
}
