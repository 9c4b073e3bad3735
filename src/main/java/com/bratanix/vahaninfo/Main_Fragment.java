/*
 * Shows a form that takes a vehicle registration number in four parts plus a captcha, submits it
 * to a remote web form, and displays the details it gets back. Two background tasks share fragment
 * fields. DatService loads the form page and pulls out the submit button id, the view state token,
 * the session id and the captcha image. DatService3 posts those values with the typed number and
 * captcha, then parses the returned table into the result views, a history row and the share text.
 * The first load starts as soon as the view is built, and each finished search with a reply starts
 * another load so the next search uses fresh form values.
 */
package com.bratanix.vahaninfo;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("ValidFragment")
public class Main_Fragment extends Fragment {
    /**
     * The four registration parts, in entry order. Text watchers move focus forward when a part
     * reaches its expected length, and key listeners move it back on delete.
     */
    private EditText edt_regno, edt_regno2, edt_regno3, edt_regno4;
    ImageView captcha, refresh;
    private EditText captcha_text;
    TextView errormessage, captchaerrormessage, disclaimer, ownername, regno, fueltype, makersname, engineno, chasisno, doreg, regAuth, nodata;
    Document doc;
    Button btn_send, btn_clear;
    ProgressDialog loading_progress;
    FloatingActionButton fab_share;
    SharedPreferences preferences;
    Context context;
    DataHelper helper;
    ScrollView scrollView;
    /**
     * Zero makes the next DatService run show a blocking progress dialog. DatService3 sets it to
     * one before its follow-up reload, so that reload runs without a dialog.
     */
    int refresh_page;

    /**
     * Set by the send button just before DatService3 runs. result_num holds the first three parts
     * joined, and result_num1 holds the last part padded to four digits.
     */
    String result_num = "", result_num1 = "";
    /**
     * Per-field counters of delete events on the second, third and fourth parts. Each is reset to
     * zero when focus moves back.
     */
    int del_count2 = 0, del_count3 = 0, del_count4 = 0;
    /**
     * The fields from here to captcha_txt are written by DatService or the send button and read by
     * DatService3, so a search posts whatever the latest page load found.
     */
    String viewStateValue = "";
    String jsessionid = "";
    String captchaurl = "";
    /**
     * This is only the starting value. DatService replaces it with the id of a button on the
     * loaded page, and DatService3 uses the text before the colon as the form id.
     */
    String button_id = "rc_Form:j_idt35";
    String captcha_txt = "";
    /**
     * Built by a search that finds a record and sent by the share button. It is emptied when no
     * record is found or when the form is cleared.
     */
    String share_txt = "";
    private String ip;
    /**
     * Stores the position in the argument bundle under the key "position".
     */
    public static Main_Fragment newInstance(int position) {
        Main_Fragment f = new Main_Fragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;

    }

    /**
     * Binds every view, wires input handling and buttons, then starts the first DatService load so
     * a captcha is fetched as soon as the form appears.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.vahaninfo,
                container, false);

        context = getActivity();
        ip = AppConstants.getIPaddress(getActivity());
        // create the instance of the helper
        helper = new DataHelper(getActivity());
        // get reference to our shared preferences object
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        fab_share = view.findViewById(R.id.fab_share);
        btn_send = view.findViewById(R.id.send);
        btn_clear = view.findViewById(R.id.clear);
        edt_regno = view.findViewById(R.id.imageView1);
        edt_regno2 = view.findViewById(R.id.imageView2);
        edt_regno3 = view.findViewById(R.id.imageView3);
        edt_regno4 = view.findViewById(R.id.imageView4);
        captcha = view.findViewById(R.id.captcha);
        refresh = view.findViewById(R.id.refresh);
        captcha_text = view.findViewById(R.id.captchatext);
        errormessage = view.findViewById(R.id.txt_error_message);
        captchaerrormessage = view.findViewById(R.id.captcha_error_message);
        disclaimer = view.findViewById(R.id.disclaimer);
        ownername = view.findViewById(R.id.ownername);
        regno = view.findViewById(R.id.regno);
        fueltype = view.findViewById(R.id.fueltype);
        makersname = view.findViewById(R.id.makername);
        engineno = view.findViewById(R.id.engineno);
        chasisno = view.findViewById(R.id.chasisno);
        doreg = view.findViewById(R.id.doreg);
        regAuth = view.findViewById(R.id.regauth);
        nodata = view.findViewById(R.id.nodata);
        scrollView = view.findViewById(R.id.scrollview);

        // Html.fromHtml turns the font tag into a coloured span for the label, and
        // BufferType.SPANNABLE keeps that styling in the view.
        disclaimer.setText(Html.fromHtml("<font color='#ff0000'>Disclaimer: </font>This tool uses publicly available information. we are not responsible for the validity of the information."), TextView.BufferType.SPANNABLE);

        edt_regno.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Two characters complete the first part, so focus jumps to the second. The second
                // part also jumps at two, the third at three, and the fourth has no forward jump.
                if (s.length() == 2) {
                    edt_regno2.requestFocus();
                }
                // Any text shows the clear button and hides an earlier error. The button is hidden
                // again only when this part and the other three are all empty; the watchers on the
                // other parts follow the same rule.
                if (s.length() > 0) {
                    btn_clear.setVisibility(View.VISIBLE);
                    errormessage.setVisibility(View.INVISIBLE);
                } else {
                    if (edt_regno2.getText().toString().equals("") && edt_regno3.getText().toString().equals("") && edt_regno4.getText().toString().equals("")) {
                        btn_clear.setVisibility(View.GONE);
                    }
                }
            }
        });
        edt_regno2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only delete keys are handled. Every branch returns false, so the field still
                // processes the key itself.
                if (keyCode != KeyEvent.KEYCODE_DEL) {
                    return false;
                }
                // Focus moves back only on the second delete event that arrives while this part is
                // empty. The first such event sets del_count2 to one; the next moves focus to the
                // first part and resets the counter to zero.
                if (edt_regno2.getText().toString().length() == 0 && del_count2 > 0) {
                    // this is for backspace
                    edt_regno.requestFocus();
                    del_count2 = 0;
                    return false;
                }
                if (edt_regno2.getText().toString().length() == 0 && del_count2 == 0) {
                    del_count2++;
                }
                return false;
            }
        });
        edt_regno2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 2) {
                    edt_regno3.requestFocus();
                }
                if (s.length() > 0) {
                    btn_clear.setVisibility(View.VISIBLE);
                    errormessage.setVisibility(View.INVISIBLE);
                } else {
                    if (edt_regno.getText().toString().equals("") && edt_regno3.getText().toString().equals("") && edt_regno4.getText().toString().equals("")) {
                        btn_clear.setVisibility(View.GONE);
                    }
                }
            }
        });
        edt_regno3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_DEL) {
                    return false;
                }

                // Same two-step rule as the second part, with focus moving back to the second
                // part.
                if (edt_regno3.getText().toString().length() == 0 && del_count3 > 0) {
                    // this is for backspace
                    edt_regno2.requestFocus();
                    del_count3 = 0;
                    return false;
                }

                if (edt_regno3.getText().toString().length() == 0 && del_count3 == 0) {
                    del_count3++;
                }
                return false;
            }
        });

        edt_regno3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Three characters complete the third part, so focus moves on to the fourth.
                if (s.length() == 3) {
                    edt_regno4.requestFocus();
                }
                if (s.length() > 0) {
                    btn_clear.setVisibility(View.VISIBLE);
                    errormessage.setVisibility(View.INVISIBLE);
                } else {
                    if (edt_regno.getText().toString().equals("") && edt_regno2.getText().toString().equals("") && edt_regno4.getText().toString().equals("")) {
                        btn_clear.setVisibility(View.GONE);
                    }
                }
            }
        });

        edt_regno4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_DEL) {
                    return false;
                }

                // Same two-step rule again, moving focus back to the third part.
                if (edt_regno4.getText().toString().length() == 0 && del_count4 > 0) {
                    // this is for backspace
                    edt_regno3.requestFocus();
                    del_count4 = 0;
                    return false;
                }

                if (edt_regno4.getText().toString().length() == 0 && del_count4 == 0) {
                    del_count4++;
                }

                return false;
            }
        });

        edt_regno4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btn_clear.setVisibility(View.VISIBLE);
                    errormessage.setVisibility(View.INVISIBLE);
                } else {
                    if (edt_regno.getText().toString().equals("") && edt_regno2.getText().toString().equals("") && edt_regno3.getText().toString().equals("")) {
                        btn_clear.setVisibility(View.GONE);
                    }
                }
            }
        });

        // A second watcher on the first part forces upper case. Calling setText inside
        // afterTextChanged fires both watchers again. The repeat stops because the new text
        // already equals its upper-case form: typing "mh" sets "MH", and the second pass changes
        // nothing. setSelection then puts the cursor after the last character of the replaced
        // text.
        edt_regno.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                String str = edt.toString();

                if (!str.equals(str.toUpperCase())) {
                    String newstr = str.toUpperCase();
                    edt_regno.setText(newstr);
                    edt_regno.setSelection(edt_regno.getText().length());
                }
            }
        });

        // The same upper-casing for the third part. The second and fourth parts have no such
        // watcher.
        edt_regno3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                String str = edt.toString();

                if (!str.equals(str.toUpperCase())) {
                    String newstr = str.toUpperCase();
                    edt_regno3.setText(newstr);
                    edt_regno3.setSelection(edt_regno3.getText().length());
                }
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual refresh sets the flag to zero so the reload shows its progress dialog.
                refresh_page = 0;
                new DatService().execute();
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing hides the results and the share button and empties share_txt. It does
                // not reload the captcha image.
                scrollView.setVisibility(View.GONE);
                btn_clear.setVisibility(View.GONE);
                edt_regno.setText("");
                edt_regno2.setText("");
                edt_regno3.setText("");
                edt_regno4.setText("");
                captcha_text.setText("");
                edt_regno.requestFocus();
                share_txt = "";
                fab_share.setVisibility(View.GONE);
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: first whether all four parts are empty, then whether any
                // part is empty or the first is under two characters, then whether the captcha is
                // empty. Only when all three pass is the number built and DatService3 started.
                if (edt_regno.getText().toString().equals("") && edt_regno2.getText().toString().equals("") && edt_regno3.getText().toString().equals("") && edt_regno4.getText().toString().equals("")) {
                    errormessage.setText("Kindly Enter Registration No.");
                    errormessage.setVisibility(View.VISIBLE);
                } else if (edt_regno.getText().toString().length() < 2 || edt_regno.getText().toString().equals("") || edt_regno2.getText().toString().equals("") || edt_regno3.getText().toString().equals("") || edt_regno4.getText().toString().equals("")) {
                    errormessage.setText("Kindly Enter Correct Registration No.");
                    errormessage.setVisibility(View.VISIBLE);
                } else {
                    captcha_txt = captcha_text.getText().toString();
                    if (captcha_text.getText().length() == 0) {
                        captchaerrormessage.setText("Kindly Enter Captcha");
                        captchaerrormessage.setVisibility(View.VISIBLE);
                    } else {
                        // The second part is zero-padded to two characters, so parts "MH", "2" and
                        // "AB" give "MH02AB". A second part of two or more characters is used as
                        // typed.
                        result_num = edt_regno.getText().toString().trim() + (edt_regno2.getText().toString().trim().length() == 1 ? "0" + edt_regno2.getText().toString().trim() : edt_regno2.getText().toString().trim()) + edt_regno3.getText().toString().trim();
                        result_num1 = edt_regno4.getText().toString().trim();

                        // Pads the last part to four characters: "45" becomes "0045" and "7"
                        // becomes "0007". Four or more characters stay unchanged.
                        if (result_num1.length() == 1) {
                            result_num1 = "000" + result_num1;
                        } else if (result_num1.length() == 2) {
                            result_num1 = "00" + result_num1;
                        } else if (result_num1.length() == 3) {
                            result_num1 = "0" + result_num1;
                        }

                        errormessage.setVisibility(View.INVISIBLE);
                        captchaerrormessage.setVisibility(View.INVISIBLE);

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // hide the keyboard
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // The request starts only when AppConstants reports a connection.
                        // Otherwise a toast is shown and nothing else changes.
                        if (AppConstants.isConnectingToInternet(getActivity())) {
                            new DatService3().execute();
                        } else {
                            Toast.makeText(getActivity(), "Kindly check your internet connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Sends share_txt as plain text, with a subject, through a send intent.
        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Vehicle Info");
                sendIntent.putExtra(Intent.EXTRA_TEXT, share_txt);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        new DatService().execute();

        return view;
    }

    /**
     * Loads the form page, collects the values a later submit needs and fetches the captcha image.
     * It writes button_id, viewStateValue, captchaurl and jsessionid on the worker thread for
     * DatService3 to read. A submit started before this run finishes therefore posts the previous
     * values.
     */
    public class DatService extends AsyncTask<Void, Integer, String> {

        /**
         * The captcha image fetched in doInBackground. It stays null if the page or the image
         * fails, and then onPostExecute leaves the old image in place.
         */
        Bitmap bm;

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPreExecute() {
            // The dialog is created only when refresh_page is zero, and onPostExecute dismisses it
            // under the same check.
            if (refresh_page == 0) {
                loading_progress = new ProgressDialog(getActivity());
                loading_progress.setCancelable(false);
                loading_progress.show();
            }
        }

        @SuppressLint("NewApi")
        protected String doInBackground(Void... arg0) {
            String response = "";

            String baseUrl = MyApplication.getUrl(getActivity());

            try {
                URL url = new URL(baseUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Sent as a POST with a JSON content type, though no body is written. Only a 200
                // status, which urlResultCode maps to "ok", lets the page be read.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");

                int code = conn.getResponseCode();
                String result_code = urlResultCode(code);
                if (result_code.equals("ok")) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                    br.close();
                } else {
                    response = "";
                }
                conn.disconnect();
                Log.e("res", "res::" + response);
                // From here on, a button or captcha image missing from the page makes the Jsoup
                // calls throw. The catch turns that into an empty response, which onPostExecute
                // reports with a toast.
                Element body = Jsoup.parse(response);

                // The first button's id is used. If that id is empty, the second button's id is
                // taken instead.
                Element button = body.select("button").first();
                button_id = button.attr("id");

                if (button_id.equals("")) {
                    Element button1 = body.select("button").get(1);
                    button_id = button1.attr("id");
                }
                // The JSF view state token, which must be posted back with the form.
                viewStateValue = body.select("input[type=hidden][name=javax.faces.ViewState]").val();

                Elements links = body.select("link");

                Element captcha_img = body.select("table[class=vahan-captcha inline-section] td").select("img").first();
                // The image src is a path on the site, so the site's host is prefixed to make a
                // full address.
                captchaurl = "https://parivahan.gov.in" + captcha_img.attr("src");
                bm = getBitmapFromURL(captchaurl);

                // Takes the session id from the first link whose href contains "jsessionid", using
                // the text after the first "id=" up to the last "?". An href ending
                // ";jsessionid=ABC123?ln=x" gives "ABC123". An href with no "?" makes substring
                // throw, which ends in the catch.
                for (int a = 0; a < links.size(); a++) {
                    String href = body.select("link").get(a).attr("href");
                    if (href.contains("jsessionid")) {
                        jsessionid = href.substring(href.indexOf("id=") + 3, href.lastIndexOf("?"));
                        break;
                    }
                }

                Log.e("", "captcha" + captchaurl);
                return response;

            } catch (Exception e) {
                e.printStackTrace();
                response = "";
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (refresh_page == 0) {
                if (loading_progress != null && loading_progress.isShowing())
                    loading_progress.dismiss();
            }
            // A new image also empties the captcha box, since any typed answer belongs to the
            // previous image.
            if (bm != null) {
                captcha.setImageBitmap(bm);
                captcha_text.setText("");
            }
            // An empty result covers both a non-200 status and any exception thrown while fetching
            // or parsing.
            if (result.equals("")) {
                Toast.makeText(getActivity(), "Something went wrong..please try again later", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds an application/x-www-form-urlencoded body. Each key and value is UTF-8 URL-encoded,
     * joined with "=", and the pairs are separated by "&" in HashMap iteration order. For a single
     * entry a → "1 2" the result is "a=1+2".
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            if (entry.getValue() != null) {
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }

        return result.toString();
    }

    /**
     * Downloads and decodes an image. It returns null on an IOException, and BitmapFactory also
     * yields null for data it cannot decode. It does network I/O on the calling thread, and here
     * it is called from doInBackground.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Submits the registration number and captcha as a JSF partial (ajax) form post. It reuses the
     * session cookie and view state that DatService found, then fills the result views from the
     * reply.
     */
    public class DatService3 extends AsyncTask<Void, Integer, String> {

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPreExecute() {
            // Always creates and shows its own dialog, replacing whatever loading_progress held
            // before.
            loading_progress = new ProgressDialog(getActivity());
            loading_progress.setCancelable(false);
            loading_progress.setMessage("Loading");
            loading_progress.show();
        }

        @SuppressLint("NewApi")
        protected String doInBackground(Void... arg0) {
            String response = "";

            String baseUrl = MyApplication.getUrl(getActivity());
            HashMap<String, String> postDataParams = new HashMap<String, String>();

            try {
                URL url = new URL(baseUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both the read and connect timeouts are 90 seconds.
                conn.setReadTimeout(90000);
                conn.setConnectTimeout(90000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The session cookie ties this post to the page load that issued the captcha and
                // view state.
                conn.setRequestProperty("Cookie", "JSESSIONID=" + jsessionid);

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();

                postDataParams.clear();

                // For the default button id "rc_Form:j_idt35", the form id is "rc_Form". A button
                // id without a colon makes substring throw, and the catch turns that into an empty
                // response.
                String form_id = button_id.substring(0, button_id.indexOf(":"));

                // These keys follow the JSF partial-request convention. "source" names the
                // submitting button, "execute" with "@all" processes the whole view, and "render"
                // comes from MyApplication. The button id and form id are also posted as their own
                // keys.
                postDataParams.put("javax.faces.partial.ajax", "true");
                postDataParams.put("javax.faces.source", button_id);
                postDataParams.put("javax.faces.partial.execute", "@all");
                postDataParams.put("javax.faces.partial.render", MyApplication.getRender(getActivity()));
                postDataParams.put(button_id, button_id);
                postDataParams.put(form_id, form_id);
                // Field names are the form id plus a suffix, for example "rc_Form:tf_reg_no1". The
                // captcha field name inserts an inner id from MyApplication.
                postDataParams.put(form_id + ":tf_reg_no1", result_num);
                postDataParams.put(form_id + ":tf_reg_no2", result_num1);
                postDataParams.put(form_id + ":" + MyApplication.getFormid(getActivity()) + ":CaptchaID", captcha_txt);
                postDataParams.put("javax.faces.ViewState", viewStateValue);

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                int code = conn.getResponseCode();
                String result_code = urlResultCode(code);
                if (result_code.equals("ok")) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                    br.close();
                } else {
                    response = "";
                }
                conn.disconnect();
                Log.e("res", "res::" + response);

                return response;

            } catch (Exception e) {
                e.printStackTrace();
                response = "";
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            if (loading_progress != null && loading_progress.isShowing()) {
                loading_progress.dismiss();
            }

            // An empty result means the request failed or the status was not 200. Only a toast is
            // shown then, and no reload starts.
            if (!result.equals("")) {
                // The partial response wraps its HTML in CDATA sections. Removing the markers lets
                // Jsoup parse the inner table as ordinary HTML.
                result = result.replace("<![CDATA[", "");
                result = result.replace("]]>", "");
                doc = Jsoup.parse(result);

                // Rows of the result table, matched by its exact class attribute string.
                Elements rows = doc.select("table[class=table table-responsive table-striped table-condensed table-bordered] tr");

                if (rows.size() != 0) {
                    scrollView.setVisibility(View.VISIBLE);
                    nodata.setVisibility(View.GONE);

                    // A shorter table is padded with empty cells, so the fields it lacks show blank.
                    while (rows.size() < 5) {
                        rows.add(new Element("tr"));
                    }
                    // After padding there are at least five rows, each with at least four cells,
                    // so the fixed row indexes 0–4 and cell indexes 1 and 3 below stay in range.
                    for (Element row : rows) {
                        while (row.select("td").size() < 4) {
                            row.appendElement("td");
                        }
                    }

                    // Cell layout used here and below: row 0 holds the registration number (cell
                    // 1) and date (cell 3); row 1 the chassis (1) and engine (3); row 2 the owner
                    // (1); row 3 the fuel (3); row 4 the maker (1). insert_history receives them
                    // in the order number, owner, maker, fuel, date, engine, chassis, followed by
                    // the authority text.
                    helper.insert_history(rows.get(0).select("td").get(1).text(), rows.get(2).select("td").get(1).text(), rows.get(4).select("td").get(1).text(), rows.get(3).select("td").get(3).text(), rows.get(0).select("td").get(3).text(), rows.get(1).select("td").get(3).text(), rows.get(1).select("td").get(1).text(), doc.select("div[class=font-bold top-space bottom-space text-capitalize]").text().replace("Registering Authority ", ""));

                    // The share text starts with the number as it was posted, for example "MH02AB
                    // 0045".
                    share_txt = "Vehicle Info " + result_num + " " + result_num1 + "\n \n";

                    share_txt += "Owner Name: " + rows.get(2).select("td").get(1).text() + "\n";
                    ownername.setText(rows.get(2).select("td").get(1).text());

                    share_txt += "Reg Num: " + rows.get(0).select("td").get(1).text() + "\n";
                    regno.setText(rows.get(0).select("td").get(1).text());

                    share_txt += "Fuel: " + rows.get(3).select("td").get(3).text() + "\n";
                    fueltype.setText(rows.get(3).select("td").get(3).text());

                    share_txt += "Maker Name: " + rows.get(4).select("td").get(1).text() + "\n";
                    makersname.setText(rows.get(4).select("td").get(1).text());

                    share_txt += "Engine Number: " + rows.get(1).select("td").get(3).text() + "\n";
                    engineno.setText(rows.get(1).select("td").get(3).text());

                    share_txt += "Chasis Number: " + rows.get(1).select("td").get(1).text() + "\n";
                    chasisno.setText(rows.get(1).select("td").get(1).text());

                    share_txt += "Registration Date: " + rows.get(0).select("td").get(3).text() + "\n";
                    doreg.setText(rows.get(0).select("td").get(3).text());

                    // The authority comes from a div outside the table, with its leading label
                    // removed.
                    share_txt += "Registration Authority: " + doc.select("div[class=font-bold top-space bottom-space text-capitalize]").text().replace("Registering Authority ", "") + "\n";
                    regAuth.setText(doc.select("div[class=font-bold top-space bottom-space text-capitalize]").text().replace("Registering Authority ", ""));

                    share_txt += "\n\nKnow the complete vehicle information by this awesome app on Google Play! \nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                    fab_share.setVisibility(View.VISIBLE);
                } else {
                    // A reply with no matching table rows is shown as a registration that does not
                    // exist.
                    share_txt = "";
                    scrollView.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                    nodata.setText("Registration Does Not Exist");
                    fab_share.setVisibility(View.GONE);
                }

                // display our ad
                MyApplication.getInstance().showInterstitial();

                // Any non-empty reply, with or without a record, starts a silent reload so the
                // next search gets a new captcha, view state and session id.
                refresh_page = 1;
                new DatService().execute();

            } else {
                Toast.makeText(getActivity(), "Something went wrong..please try again later", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Maps an HTTP status to a label. 200 gives "ok", five other statuses get their own labels,
     * and any other code gives an empty string. The callers in this class test only for "ok".
     */
    public static String urlResultCode(int value) {
        String result_code = "";
        try {
            switch (value) {
                case HttpURLConnection.HTTP_OK:
                    result_code = "ok";
                    break;

                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                    result_code = "http_client_timeout";
                    break;

                case HttpURLConnection.HTTP_REQ_TOO_LONG:
                    result_code = "http_req_too_long";
                    break;

                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    result_code = "http_internal_error";
                    break;

                case HttpURLConnection.HTTP_BAD_GATEWAY:
                    result_code = "http_bad_gateway";
                    break;

                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    result_code = "http_gateway_timeout";
                    break;

                default:
                    result_code = "";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result_code;
    }

}
