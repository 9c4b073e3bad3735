package com.bratanix.vahaninfo;

import android.app.Activity;
import android.app.ProgressDialog;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RTOActivityTest extends LookupScreenTest {

    RTOActivity screen() {
        return (RTOActivity) activity;
    }

    @Override
    Activity start() {
        return Robolectric.buildActivity(RTOActivity.class).setup().get();
    }

    @Override
    String session() {
        return screen().jsessionid;
    }

    @Override
    ProgressDialog dialog() {
        return screen().loading_progress;
    }

    @Override
    void expireViewState() {
        screen().viewStateValue = "stale";
    }
}
