/*
 * Callback reporting whether a network connection is available, as a boolean.
 */
package com.brilator.quiz.commons.listeners;

public interface NetworkConnectionListener {
    void isNetworkConnected(boolean networkConnected);
}
