/*
 * Launcher that shows Main_Fragment, made by newInstance(0), filling the window's content view.
 */
package com.bratanix.vahaninfo;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: hosts the lookup screen, Main_Fragment.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, Main_Fragment.newInstance(0)).commit();
        }
    }
}
