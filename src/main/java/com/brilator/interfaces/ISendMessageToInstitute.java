package com.brilator.interfaces;

/** Opens the way to message an institute. */
public interface ISendMessageToInstitute {
    void sendMsgToInstitute(String id);
}
