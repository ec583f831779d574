/*
 * Callback contract that delivers either a typed result or the exception that prevented one.
 */
package com.brilator.quiz.commons.services;

public interface ResultReceiverCallBack<T> {
    public void onSuccess(T result);

    public void onError(Exception error);
}
