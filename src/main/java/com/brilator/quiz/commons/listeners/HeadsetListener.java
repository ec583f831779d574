/*
 * Callback reporting whether a headset is currently active, as a boolean.
 */
package com.brilator.quiz.commons.listeners;

public interface HeadsetListener {
    void isHeadsetActive(boolean headsetState);
}
