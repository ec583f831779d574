/*
 * View contract for the instruction screen, adding nothing beyond PropertyView.
 */
package com.brilator.quiz.screens.instruction;

import com.brilator.quiz.commons.view.PropertyView;

public interface InstructionView extends PropertyView {
}
