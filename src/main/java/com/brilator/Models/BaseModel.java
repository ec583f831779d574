package com.brilator.Models;

import com.google.gson.annotations.SerializedName;

/** The server's answer envelope, read with Gson: a code, a message and a payload. */
public class BaseModel<T> {

    @SerializedName("Code")
    private int code;

    @SerializedName("Message")
    private String message;

    @SerializedName("Payload")
    private T payload;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getPayload() {
        return payload;
    }
}
