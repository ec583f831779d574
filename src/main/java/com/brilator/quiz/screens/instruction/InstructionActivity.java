/*
 * Shows the quiz instructions as five checkboxes, and the user can move on to quiz setup only
 * after ticking all of them. All five boxes share one listener. It recolours the changed box and
 * re-runs validate(), which enables and brightens the continue button or disables and dims it. A
 * click on continue checks validate() again before it starts QuizSetupActivity and finishes this
 * screen. The back key opens a confirm dialog instead of leaving. init() must run after
 * setContentView(), because it looks views up in the inflated layout, and initDrawable() must run
 * after init(), because it reads the checkbox fields that init() sets.
 */
package com.brilator.quiz.screens.instruction;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.R;
import com.brilator.quiz.screens.quizsetup.QuizSetupActivity;

public class InstructionActivity extends AppCompatActivity implements InstructionView, View.OnClickListener {

    /**
     * The five boxes that gate the continue button; validate() needs every one of them checked.
     */
    CheckBox a, b, c, d, f;
    Drawable ad, bd, cd, dd, fd;
    Button continueBtn;

    /**
     * The same listener is set on all five boxes, so a change to any of them recolours that box
     * and re-evaluates the button.
     */
    CompoundButton.OnCheckedChangeListener listenerUnderstand = (buttonView, isChecked) -> {
        setColorOfCheckBox(buttonView, isChecked);
    };

    /**
     * A ticked box turns green and an unticked one light blue. validate() then runs, so the button
     * state follows every tick or untick; its boolean result is not needed here.
     */
    public void setColorOfCheckBox(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setTextColor(getResources().getColor(R.color.green));
        } else {
            buttonView.setTextColor(getResources().getColor(R.color.light_blue));
        }
        validate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Important Instructions");
        toolbar.setNavigationIcon(R.drawable.outline_info_white_24);
        // init() has to come first, because initDrawable() dereferences the checkbox fields that
        // init() assigns.
        init();
        initDrawable();
    }

    /**
     * Finds the views and attaches the listeners. validate() first runs only when a box changes,
     * so until then the continue button keeps whatever enabled state the layout gives it.
     */
    public void init() {
        a = (CheckBox) findViewById(R.id.a);
        b = (CheckBox) findViewById(R.id.b);
        c = (CheckBox) findViewById(R.id.c);
        d = (CheckBox) findViewById(R.id.d);
        f = (CheckBox) findViewById(R.id.f);
        continueBtn = (Button) findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(this);

        a.setOnCheckedChangeListener(listenerUnderstand);
        b.setOnCheckedChangeListener(listenerUnderstand);
        c.setOnCheckedChangeListener(listenerUnderstand);
        d.setOnCheckedChangeListener(listenerUnderstand);
        f.setOnCheckedChangeListener(listenerUnderstand);
    }

    public void initDrawable(){
        ad = a.getBackground();
        bd = b.getBackground();
        cd = c.getBackground();
        dd = d.getBackground();
        fd = f.getBackground();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.continueBtn:
                // The check is repeated on click rather than relying on the button's enabled
                // state. finish() removes this screen, so going back from quiz setup does not
                // return here.
                if (validate()){
                    startActivity(new Intent(InstructionActivity.this, QuizSetupActivity.class));
                    finish();
                }
                break;
        }
    }

    /**
     * Returns true only when all five boxes are checked. For example, with four ticked it returns
     * false, disables the button and sets alpha 0.5; with all five ticked it enables the button at
     * alpha 1.0.
     */
    public boolean validate(){
        if (a.isChecked() && b.isChecked() && c.isChecked() && d.isChecked() && f.isChecked()){
            continueBtn.setEnabled(true);
            continueBtn.setAlpha((float) 1.0);
            return true;
        }else{
            continueBtn.setEnabled(false);
            continueBtn.setAlpha((float)0.5);
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the activity stays open until YES is chosen in
        // the dialog.
        showCloseDialog();
    }

    public void showCloseDialog(){
        AlertDialog.Builder alertDialog= new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.quiz_close_title));
        alertDialog.setMessage(getResources().getString(R.string.quiz_close_message));
        // YES dismisses the dialog and finishes the activity; NO only dismisses the dialog,
        // leaving the screen as it was.
        alertDialog.setPositiveButton("YES", (dialogInterface, i)->{
                    dialogInterface.dismiss();
                    finish();
                }
        );

        alertDialog.setNegativeButton("NO", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                }
        );
        alertDialog.create().show();
    }
}
