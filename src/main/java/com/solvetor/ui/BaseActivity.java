package com.solvetor.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base of every screen: sets the layout given by getLayout() as the content view and binds the
 * subclass's views through its $$ViewBinder, so the fields are set once super.onCreate returns.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        ButterKnife.bind(this);
    }

    /**
     * The layout resource this screen shows.
     */
    public abstract int getLayout();
}
