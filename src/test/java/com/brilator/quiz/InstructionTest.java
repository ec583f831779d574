/*
 * Checks that InstructionActivity keeps Continue disabled, and stays open, while only four of its
 * five checkboxes are ticked, and that once the fifth is ticked a click starts QuizSetupActivity
 * and finishes the instruction screen.
 */
package com.brilator.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.brilator.R;
import com.brilator.quiz.screens.instruction.InstructionActivity;
import com.brilator.quiz.screens.quizsetup.QuizSetupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Q2: Continue opens the quiz setup only once all five points are ticked. */
public class InstructionTest extends QuizTestBase {

    @Test
    public void continuesOnceAllFiveAreTicked() {
        InstructionActivity activity = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        // Ticks only a, b, c and d; the fifth box, f, is left for after the disabled-click check.
        for (int id : new int[]{R.id.a, R.id.b, R.id.c, R.id.d}) {
            ((CheckBox) activity.findViewById(id)).setChecked(true);
        }
        // A click while a box is unticked must neither enable the button nor finish the activity.
        activity.findViewById(R.id.continueBtn).performClick();
        assertFalse(activity.findViewById(R.id.continueBtn).isEnabled());
        assertFalse(activity.isFinishing());

        ((CheckBox) activity.findViewById(R.id.f)).setChecked(true);
        assertTrue(activity.findViewById(R.id.continueBtn).isEnabled());
        activity.findViewById(R.id.continueBtn).performClick();
        // The inherited nextStarted returns the intent the click started.
        assertEquals(QuizSetupActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
