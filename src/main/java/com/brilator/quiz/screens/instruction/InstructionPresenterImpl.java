/*
 * Presenter that only keeps the instruction view passed to its constructor and adds no behaviour.
 */
package com.brilator.quiz.screens.instruction;

public class InstructionPresenterImpl implements InstructionPresenter {

    InstructionView instructionView;

    public InstructionPresenterImpl(InstructionView instructionView){
        this.instructionView = instructionView;
    }
}
