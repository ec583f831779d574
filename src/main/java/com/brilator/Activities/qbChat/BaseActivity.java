package com.brilator.Activities.qbChat;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the screens that take part in chat: each names the view its messages anchor to. */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract View getSnackbarAnchorView();
}
