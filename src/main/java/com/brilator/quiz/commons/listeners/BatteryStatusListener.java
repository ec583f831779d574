/*
 * Callback that receives a battery charge level as a plain integer.
 */
package com.brilator.quiz.commons.listeners;

public interface BatteryStatusListener {
    void batteryStatus(int level);
}
