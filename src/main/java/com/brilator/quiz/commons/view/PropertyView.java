package com.brilator.quiz.commons.view;

/**
 * What every quiz screen offers its presenter: a loading state and a message to the user.
 */
public interface PropertyView {

    void showLoading();

    void hideLoading();

    void showMessage(String message);
}
