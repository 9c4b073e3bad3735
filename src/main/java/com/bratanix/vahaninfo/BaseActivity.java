package com.bratanix.vahaninfo;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sets the layout that the subclass names as its content view.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
    }

    protected abstract int getLayoutResourceId();
}
