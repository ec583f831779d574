package com.brilator.quiz.commons.server;

/**
 * One part of a multipart request: a form field, or a file when isFile is true (value is then
 * the file's path).
 */
public class MultipartRequestParam {

    private final String key;
    private final String value;
    private final boolean isFile;

    public MultipartRequestParam(String key, String value, boolean isFile) {
        this.key = key;
        this.value = value;
        this.isFile = isFile;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isFile() {
        return isFile;
    }
}
