/*
 * Runs every shared lookup test against RTOActivity, which holds its own session id, loading
 * dialog, view state and DatService3, so each hook reads the activity and not a fragment.
 */
package com.bratanix.vahaninfo;

import android.app.ProgressDialog;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RTOActivityTest extends LookupScreenTest {

    RTOActivity screen() {
        return (RTOActivity) activity;
    }

    @Override
    ActivityController<RTOActivity> start() {
        return Robolectric.buildActivity(RTOActivity.class).setup();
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
        // This is not the view state the server issued, so the server refuses the next lookup with
        // 403.
        screen().viewStateValue = "stale";
    }

    @Override
    void answer(String response) {
        screen().new DatService3().onPostExecute(response);
    }
}
