/*
 * Runs every shared lookup test against MainActivity, reaching the screen's state through
 * Main_Fragment. It adds the checks only that screen has: number padding, the saved history row,
 * sharing, the interstitial and the captcha reload after an answer. The last test calls the static
 * urlResultCode of both screens directly, with no activity.
 */
package com.bratanix.vahaninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.InterstitialAd;
import stubs.LookupServer;

/**
 * The launcher with Main_Fragment inside: the lookup, and the main screen's own history, share,
 * ad and captcha reload.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends LookupScreenTest {

    Main_Fragment fragment() {
        // MainActivity adds a single fragment on a fresh start, so index 0 is Main_Fragment.
        return (Main_Fragment) activity.getFragmentManager().getFragments().get(0);
    }

    @Override
    ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Override
    String session() {
        return fragment().jsessionid;
    }

    @Override
    ProgressDialog dialog() {
        return fragment().loading_progress;
    }

    @Override
    void expireViewState() {
        // Any value other than the one the server issued makes the next lookup get 403.
        fragment().viewStateValue = "stale";
    }

    @Override
    void answer(String response) {
        // Calls onPostExecute directly on the test thread, with a new DatService3 bound to the
        // fragment, so no request is made.
        fragment().new DatService3().onPostExecute(response);
    }

    @Test
    public void oneDigitSeriesIsPadded() {
        open();
        // Padding gives KA + 01 + MX + 0042 = KA01MX0042.
        lookup("KA", "1", "MX", "42");
        assertEquals("KA01MX0042", text(R.id.regno));
    }

    @Test
    public void foundVehicleIsSavedToHistory() {
        open();
        lookup("MH", "12", "AB", "1234");
        // A second helper opens the same vahaninfo.db; finding exactly one row shows that one
        // found vehicle is saved once, and the columns are read in the SELECT's order.
        try (Cursor row = new DataHelper(activity).getReadableDatabase().rawQuery(
                "SELECT regno, ownername, makername, fueltype, doreg, engineno, chasisno, regauth FROM history", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            String[] expected = {"MH12AB1234", "RAHUL SHARMA", "MARUTI SUZUKI INDIA LTD / SWIFT VXI", "PETROL",
                    "14-Mar-2016", "K12MN1234567", "MA3EWDE1S00123456", "PUNE RTO"};
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i], row.getString(i));
            }
        }
    }

    @Test
    public void shareSendsDetailsOfFoundVehicle() {
        open();
        // The share button is hidden until a vehicle is found and is hidden again by clear.
        assertEquals(View.GONE, view(R.id.fab_share).getVisibility());
        lookup("MH", "12", "AB", "1234");
        view(R.id.fab_share).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Vehicle Info", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only one line of the shared text is checked, and it must end with a newline.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Owner Name: RAHUL SHARMA\n"));

        view(R.id.clear).performClick();
        assertEquals(View.GONE, view(R.id.fab_share).getVisibility());
    }

    @Test
    public void answeredLookupShowsInterstitial() {
        open();
        // InterstitialAd logs one line under its tag each time it is shown, so the log count is
        // the number of shows; an answer with no vehicle still shows one.
        assertTrue(ShadowLog.getLogsForTag(InterstitialAd.TAG).isEmpty());
        lookup("MH", "12", "ZZ", "9999");
        assertEquals(1, ShadowLog.getLogsForTag(InterstitialAd.TAG).size());
    }

    @Test
    public void answeredLookupReloadsCaptchaWithoutDialog() {
        open();
        String session = session();
        lookup("MH", "12", "AB", "1234");
        ProgressDialog lookupDialog = dialog();
        Drawable captcha = ((ImageView) view(R.id.captcha)).getDrawable();
        // The captcha reload follows the answer with no user action, so the test waits for a new
        // Drawable object.
        await(() -> ((ImageView) view(R.id.captcha)).getDrawable() != captcha);
        // The reload must reuse the lookup's dialog object and leave it hidden.
        assertSame(lookupDialog, dialog());
        assertFalse(dialog().isShowing());
        assertNotEquals(session, session());
        assertNotNull(LookupServer.captchaFor(session()));
    }

    @Test
    public void urlResultCodeNamesStatuses() {
        // Statuses without a name, such as 403, map to an empty string.
        assertEquals("ok", Main_Fragment.urlResultCode(200));
        assertEquals("http_internal_error", Main_Fragment.urlResultCode(500));
        assertEquals("", Main_Fragment.urlResultCode(403));
        assertEquals("ok", RTOActivity.urlResultCode(200));
        assertEquals("http_gateway_timeout", RTOActivity.urlResultCode(504));
        assertEquals("", RTOActivity.urlResultCode(403));
    }
}
