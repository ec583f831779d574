/*
 * Presenter contract for the instruction screen; it declares no methods.
 */
package com.brilator.quiz.screens.instruction;

public interface InstructionPresenter {
}
