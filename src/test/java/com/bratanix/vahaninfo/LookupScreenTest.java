/*
 * Shared Robolectric tests for two lookup screens, run against LookupServer. Each subclass says
 * how to start its screen and where that screen keeps its session id, loading dialog, view state
 * and result handler, and every test then drives the screen only through its views. Tests wait
 * with await, which sleeps and runs queued main-looper work until a condition holds, most often
 * until the loading dialog hides. The server starts once per class and is static, so its
 * idlessFirstButton flag is reset after each test.
 */
package com.bratanix.vahaninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.LookupServer;

/**
 * What both lookup screens do (open, refresh the captcha, type, check, look up and clear), run
 * against the stand-in lookup server.
 */
public abstract class LookupScreenTest {

    /**
     * Kept so a test can rotate the screen with configurationChange; after a rotation, activity
     * must be read again from this controller.
     */
    ActivityController<? extends Activity> screen;
    Activity activity;

    /** Starts the screen as Android does. */
    abstract ActivityController<? extends Activity> start();

    /**
     * The screen's JSESSIONID, used as the key when asking LookupServer which captcha it issued.
     */
    abstract String session();

    /**
     * The screen's loading dialog; every wait treats its hiding as the end of a page load or
     * lookup.
     */
    abstract ProgressDialog dialog();

    @BeforeClass
    public static void startServer() throws Exception {
        LookupServer.start();
    }

    @After
    public void resetServer() {
        // The server and this flag are static, so without the reset a test that sets the flag
        // would change the pages that later tests get.
        LookupServer.idlessFirstButton = false;
    }

    /** Starts the screen and waits until its page has loaded. */
    void open() {
        screen = start();
        activity = screen.get();
        await(() -> !dialog().isShowing());
    }

    /**
     * Checks done first and returns at once if it already holds. Otherwise each round sleeps 10 ms
     * and runs the main looper's queued work so that posted results get delivered, failing with
     * "timed out" after 3000 rounds, about 30 seconds of sleep; a page that appears after 250 ms
     * ends the loop near round 25.
     */
    static void await(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 3000);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Fills fields in order from the first, one part each, and leaves the rest untouched, so
     * type("MH") changes only the first field; more than four parts throws
     * ArrayIndexOutOfBoundsException.
     */
    void type(String... parts) {
        int[] fields = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
        for (int i = 0; i < parts.length; i++) {
            ((EditText) view(fields[i])).setText(parts[i]);
        }
    }

    /** Sends the parts with the captcha that the server issued to this screen's session. */
    void lookup(String... parts) {
        type(parts);
        send(LookupServer.captchaFor(session()));
    }

    /**
     * If the send is refused before the dialog shows, the wait returns at once.
     */
    void send(String captcha) {
        ((EditText) view(R.id.captchatext)).setText(captcha);
        view(R.id.send).performClick();
        await(() -> !dialog().isShowing());
    }

    @Test
    public void opensPageWithCaptchaAndTokens() {
        open();
        // Shows that the loading dialog was opened while the page loaded; the last check proves
        // the server holds this screen's session.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertNotNull(((ImageView) view(R.id.captcha)).getDrawable());
        assertNotNull(LookupServer.captchaFor(session()));
    }

    @Test
    public void refreshLoadsNewCaptchaAndSession() {
        open();
        String session = session();
        Drawable captcha = ((ImageView) view(R.id.captcha)).getDrawable();
        view(R.id.refresh).performClick();
        // Compares by identity, so the wait ends once a new Drawable object is set, not once the
        // picture differs.
        await(() -> ((ImageView) view(R.id.captcha)).getDrawable() != captcha);
        assertNotEquals(session, session());
        assertNotNull(LookupServer.captchaFor(session()));
    }

    @Test
    public void typingUpperCasesMovesFocusAndTogglesClear() {
        open();
        // A send with empty fields shows the error text, so the next checks prove that typing
        // hides it.
        view(R.id.send).performClick();
        type("mh");
        assertEquals("MH", text(R.id.imageView1));
        assertEquals(View.INVISIBLE, view(R.id.txt_error_message).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.clear).getVisibility());
        assertTrue(view(R.id.imageView2).isFocused());
        type("MH", "12");
        assertTrue(view(R.id.imageView3).isFocused());
        // The third field takes up to three characters: two keep focus there and three move it on,
        // while two are enough to move on from each of the first two fields.
        type("MH", "12", "ab");
        assertEquals("AB", text(R.id.imageView3));
        assertTrue(view(R.id.imageView3).isFocused());
        type("MH", "12", "abc");
        assertTrue(view(R.id.imageView4).isFocused());

        // The fourth field is still empty here; delete moves focus back only on key up, not on key
        // down.
        View last = view(R.id.imageView4);
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertTrue(last.isFocused());
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertTrue(view(R.id.imageView3).isFocused());

        // The fourth field is still empty, so the clear button stays while any of the other three
        // has text and goes only once all four are empty.
        type("", "12", "ABC");
        assertEquals(View.VISIBLE, view(R.id.clear).getVisibility());
        type("", "", "");
        assertEquals(View.GONE, view(R.id.clear).getVisibility());
    }

    /**
     * The number is checked before the captcha, so with a bad number only the number message
     * shows; an empty first value, a too-short first part and an empty last part are each
     * rejected.
     */
    @Test
    public void sendChecksNumberCaptchaAndNetwork() {
        open();
        view(R.id.send).performClick();
        assertEquals("Kindly Enter Registration No.", text(R.id.txt_error_message));
        type("M", "12", "AB", "1234");
        view(R.id.send).performClick();
        assertEquals("Kindly Enter Correct Registration No.", text(R.id.txt_error_message));
        type("MH", "12", "AB", "");
        view(R.id.send).performClick();
        assertEquals("Kindly Enter Correct Registration No.", text(R.id.txt_error_message));
        assertEquals(View.VISIBLE, view(R.id.txt_error_message).getVisibility());

        type("MH", "12", "AB", "1234");
        view(R.id.send).performClick();
        assertEquals("Kindly Enter Captcha", text(R.id.captcha_error_message));
        assertEquals(View.VISIBLE, view(R.id.captcha_error_message).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen must refuse to send, even with a full number and
        // captcha, and say so in a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) view(R.id.captchatext)).setText("ABCDE");
        view(R.id.send).performClick();
        assertEquals("Kindly check your internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lookupShowsDetailsWithPaddedNumber() {
        open();
        // The last part 7 is sent as 0007, so the server finds the row DL03CA0007 and each of its
        // fields appears in its own view.
        lookup("DL", "03", "CA", "7");
        assertEquals(View.VISIBLE, view(R.id.scrollview).getVisibility());
        assertEquals(View.GONE, view(R.id.nodata).getVisibility());
        assertEquals("VIKRAM SINGH", text(R.id.ownername));
        assertEquals("DL03CA0007", text(R.id.regno));
        assertEquals("DIESEL", text(R.id.fueltype));
        assertEquals("TATA MOTORS LTD / INDICA V2", text(R.id.makername));
        assertEquals("275IDI07BSIV77", text(R.id.engineno));
        assertEquals("MAT448103C2F00777", text(R.id.chasisno));
        assertEquals("21-Nov-2012", text(R.id.doreg));
        assertEquals("SOUTH DELHI RTO", text(R.id.regauth));
    }

    @Test
    public void shortResultTableShowsTheFieldsItHolds() {
        open();
        // Bypasses the network and the server: the table has only the registration and chassis
        // rows, so the views for missing rows read empty.
        answer("<partial-response><changes><update id=\"p\"><![CDATA[<table class=\"table table-responsive"
                + " table-striped table-condensed table-bordered\"><tr><td>Registration No:</td><td>MH12AB1234</td></tr>"
                + "<tr><td>Chassis No:</td><td>MA3EWDE1S00123456</td></tr></table>]]></update></changes></partial-response>");
        assertEquals(View.VISIBLE, view(R.id.scrollview).getVisibility());
        assertEquals("MH12AB1234", text(R.id.regno));
        assertEquals("MA3EWDE1S00123456", text(R.id.chasisno));
        assertEquals("", text(R.id.doreg));
        assertEquals("", text(R.id.ownername));
    }

    /** Hands a lookup's response to the screen's DatService3, as a finished request does. */
    abstract void answer(String response);

    @Test
    public void lookupShowsDetailsAfterRotation() {
        open();
        // Clicks send without waiting and then rotates, so the answer has to reach the recreated
        // activity; "+land" makes the new configuration landscape, and activity is read again
        // because the controller now holds a new one.
        type("MH", "12", "AB", "1234");
        ((EditText) view(R.id.captchatext)).setText(LookupServer.captchaFor(session()));
        view(R.id.send).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        activity = screen.get();
        await(() -> !dialog().isShowing());
        assertEquals("RAHUL SHARMA", text(R.id.ownername));
    }

    @Test
    public void pageWhoseFirstButtonHasNoIdStillLooksUp() {
        // The server then puts a button without an id before the form's search button, and the
        // lookup must still succeed.
        LookupServer.idlessFirstButton = true;
        open();
        lookup("MH", "12", "AB", "1234");
        assertEquals("RAHUL SHARMA", text(R.id.ownername));
    }

    @Test
    public void wrongCaptchaOrUnknownNumberDoesNotExist() {
        open();
        type("MH", "12", "AB", "1234");
        send("WRONG");
        assertEquals(View.VISIBLE, view(R.id.nodata).getVisibility());
        assertEquals("Registration Does Not Exist", text(R.id.nodata));

        // Opens a fresh screen and session before the second case, an unknown number sent with the
        // correct captcha.
        open();
        lookup("MH", "12", "ZZ", "9999");
        assertEquals("Registration Does Not Exist", text(R.id.nodata));
        assertEquals(View.GONE, view(R.id.scrollview).getVisibility());
    }

    @Test
    public void failedRequestShowsToast() {
        open();
        // The server compares this value with the view state it issued and answers 403 when they
        // differ.
        expireViewState();
        lookup("MH", "12", "AB", "1234");
        assertEquals("Something went wrong..please try again later", ShadowToast.getTextOfLatestToast());
    }

    /** Makes the server refuse the next lookup, as it does a stale page's. */
    abstract void expireViewState();

    @Test
    public void clearEmptiesFieldsAndHidesResults() {
        open();
        lookup("MH", "12", "AB", "1234");
        ((EditText) view(R.id.captchatext)).setText("ABCDE");
        view(R.id.clear).performClick();
        for (int id : new int[]{R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.captchatext}) {
            assertEquals("", text(id));
        }
        assertEquals(View.GONE, view(R.id.scrollview).getVisibility());
        assertEquals(View.GONE, view(R.id.clear).getVisibility());
        assertTrue(view(R.id.imageView1).isFocused());
    }
}
