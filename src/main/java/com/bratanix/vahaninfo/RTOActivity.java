/*
 * Looks up a vehicle registration by scraping a JSF web form on the public parivahan service and
 * showing the result in this screen's text views. On start, and on each refresh, a DatService task
 * fetches the form page, stores the submit button id, the ViewState token and the session id in
 * fields, and shows the captcha image it downloads. The user fills four registration boxes and the
 * captcha text, and the send button checks them and builds result_num and a padded result_num1. It
 * then runs DatService3, which posts an AJAX partial request reusing the stored fields and parses
 * the returned table into the result views. A send therefore depends on the state left by the last
 * finished DatService, and a new captcha or session needs a refresh.
 */
package com.bratanix.vahaninfo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * Activity holding the lookup form; its fields carry state between the UI thread, where inputs are
 * read, and the background tasks that make the requests.
 */
public class RTOActivity extends BaseActivity{


    /**
     * Four registration boxes: focus moves on when the first two hold 2 characters and the third
     * holds 3, and the fourth holds the number that send pads to four digits.
     */
    private EditText edt_regno,edt_regno2,edt_regno3,edt_regno4,captcha_text;
    private String ip;
    Context context;
    Button btn_send,btn_clear;
    ImageView captcha,refresh;
    TextView errormessage,captchaerrormessage,disclaimer;
    ProgressDialog loading_progress;
    /**
     * Result views filled from fixed rows and cells of the response table; nodata shows the
     * message when no table rows come back.
     */
    TextView ownername,regno,fueltype,makersname,engineno,chasisno,doreg,regAuth,nodata;
    /**
     * Last parsed lookup response, replaced on each non-empty result.
     */
    Document doc;
    ScrollView scrollView;
    /**
     * Written by the send button on the UI thread and read by the background post: result_num
     * joins the first three boxes and result_num1 is the padded fourth box.
     */
    String result_num="",result_num1="";
    /**
     * Per-box backspace counters: the first DEL seen on an empty box sets the counter to 1 and the
     * next moves focus back one box and resets it. The key action is not checked, so the down and
     * up events of one press can each count.
     */
    int del_count2=0,del_count3=0,del_count4=0;
    /**
     * JSF ViewState token read from the form page and echoed back in every post.
     */
    String viewStateValue="";
    /**
     * Session id cut from a stylesheet href and sent as the JSESSIONID cookie; stays empty if no
     * href carries one.
     */
    String jsessionid="";
    /**
     * Absolute captcha image address built by DatService.
     */
    String captchaurl="";
    /**
     * Submit button id; DatService replaces this default with the page's button id, and
     * DatService3 takes the part before its first ':' as the form id.
     */
    String button_id="rc_Form:j_idt35";
    /**
     * Captcha text copied on the UI thread at send so the background task doesn't read the view.
     */
    String captcha_txt="";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context=this;

        // Read from AppConstants when the screen is created.
        ip = AppConstants.getIPaddress(context);

        btn_send =  findViewById(R.id.send);
        btn_clear =  findViewById(R.id.clear);
        edt_regno =  findViewById(R.id.imageView1);
        edt_regno2 =  findViewById(R.id.imageView2);
        edt_regno3 =  findViewById(R.id.imageView3);
        edt_regno4 =  findViewById(R.id.imageView4);
        captcha = findViewById(R.id.captcha);
        refresh = findViewById(R.id.refresh);
        captcha_text =  findViewById(R.id.captchatext);

        errormessage = findViewById(R.id.txt_error_message);
        captchaerrormessage = findViewById(R.id.captcha_error_message);
        disclaimer = findViewById(R.id.disclaimer);

        ownername =  findViewById(R.id.ownername);
        regno =  findViewById(R.id.regno);
        fueltype =  findViewById(R.id.fueltype);
        makersname =  findViewById(R.id.makername);
        engineno =  findViewById(R.id.engineno);
        chasisno =  findViewById(R.id.chasisno);
        doreg =  findViewById(R.id.doreg);
        regAuth =  findViewById(R.id.regauth);
        nodata =  findViewById(R.id.nodata);
        scrollView=findViewById(R.id.scrollview);

        // Only the "Disclaimer: " prefix is coloured red; the rest keeps the view's text colour.
        disclaimer.setText(Html.fromHtml("<font color='#ff0000'>Disclaimer: </font>"+"This tool uses publicly available information. we are not responsible for the validity of the information."), TextView.BufferType.SPANNABLE);
        // Auto-advance and clear-button watcher for the first box. The clear button shows when any
        // box has text, and hides only when this box empties while the other three are already
        // empty.
        edt_regno.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void afterTextChanged(Editable s) {
                // Exact length test: focus moves when the text reaches 2 characters, not when a
                // longer paste jumps past 2.
                if(s.length()==2){

                    edt_regno2.requestFocus();
                }
                if (s.length() > 0) {
                    btn_clear.setVisibility(View.VISIBLE);
                    errormessage.setVisibility(View.INVISIBLE);
                }else
                if(edt_regno2.getText().toString().equals("") && edt_regno3.getText().toString().equals("") && edt_regno4.getText().toString().equals("")){
                    btn_clear.setVisibility(View.GONE);
                }
            }
        });

        // Lets backspace on an empty second box return to the first box; returning false leaves
        // the key for the EditText to handle as usual.
        edt_regno2.setOnKeyListener(new View.OnKeyListener()
        {

            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_DEL)
                {

                    // Second DEL on an already empty box: move back and reset, so the next visit
                    // needs two presses again.
                    if(edt_regno2.getText().toString().length()==0 && del_count2>0)
                    {
                        edt_regno.requestFocus();
                        del_count2=0;
                        return false;

                    }
                    if(edt_regno2.getText().toString().length()==0  && del_count2==0)del_count2++;


                }

                return false;
            }
        });

        edt_regno2.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void afterTextChanged(Editable s) {
                // Same 2-character advance, here into the third box.
                if(s.length()==2){

                    edt_regno3.requestFocus();
                }
                if (s.length() > 0) {
                    btn_clear.setVisibility(View.VISIBLE);
                    errormessage.setVisibility(View.INVISIBLE);
                }else
                if(edt_regno.getText().toString().equals("") && edt_regno3.getText().toString().equals("") && edt_regno4.getText().toString().equals("")){
                    btn_clear.setVisibility(View.GONE);
                }
            }
        });

        // Backspace handling for the third box, moving back to the second with the same two-press
        // counter.
        edt_regno3.setOnKeyListener(new View.OnKeyListener()
        {

            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_DEL)
                {
                    if(edt_regno3.getText().toString().length()==0 && del_count3>0)
                    {
                        edt_regno2.requestFocus();
                        del_count3=0;
                        return false;

                    }
                    if(edt_regno3.getText().toString().length()==0  && del_count3==0)del_count3++;
                }
                return false;
            }
        });

        edt_regno3.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void afterTextChanged(Editable s) {
                // The third box advances at 3 characters, unlike the first two.
                if(s.length()==3){

                    edt_regno4.requestFocus();
                }
                if (s.length() > 0) {

                    btn_clear.setVisibility(View.VISIBLE);
                    errormessage.setVisibility(View.INVISIBLE);
                }else
                if(edt_regno.getText().toString().equals("") && edt_regno2.getText().toString().equals("") && edt_regno4.getText().toString().equals("")){
                    btn_clear.setVisibility(View.GONE);
                }
            }
        });

        // Backspace handling for the last box, moving back to the third.
        edt_regno4.setOnKeyListener(new View.OnKeyListener()
        {

            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_DEL)
                {

                    if(edt_regno4.getText().toString().length()==0 && del_count4>0)
                    {
                        edt_regno3.requestFocus();
                        del_count4=0;
                        return false;

                    }
                    if(edt_regno4.getText().toString().length()==0  && del_count4==0)del_count4++;

                }
                return false;
            }
        });

        edt_regno4.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void afterTextChanged(Editable s) {
                // The last box has no auto-advance; it only updates the clear button and error
                // text.
                if (s.length() > 0) {

                    btn_clear.setVisibility(View.VISIBLE);
                    errormessage.setVisibility(View.INVISIBLE);
                }else
                if(edt_regno.getText().toString().equals("") && edt_regno2.getText().toString().equals("") && edt_regno3.getText().toString().equals("")){
                    btn_clear.setVisibility(View.GONE);
                }
            }
        });

        // Second watcher on the first box that forces upper case. setText fires afterTextChanged
        // again, but the text is then already upper case, so the loop stops after one pass;
        // setSelection puts the cursor back at the end.
        edt_regno.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


            }

            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!str.equals(str.toUpperCase())) {
                    String upper_str = str.toUpperCase();
                    edt_regno.setText(upper_str);
                    edt_regno.setSelection(edt_regno.getText().length());
                }
            }
        });

        // Upper-case watcher for the third box; the second and fourth boxes are not converted.
        edt_regno3.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


            }

            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!str.equals(str.toUpperCase())) {
                    String upper_str = str.toUpperCase();
                    edt_regno3.setText(upper_str);
                    edt_regno3.setSelection(edt_regno3.getText().length());
                }
            }
        });

        // Reruns the page fetch, which brings a new captcha together with a new ViewState, button
        // id and session id.
        refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new DatService().execute();

            }
        });

        // Resets the form: hides results and the clear button, empties all boxes and the captcha,
        // and returns focus to the first box.
        btn_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                scrollView.setVisibility(View.GONE);
                btn_clear.setVisibility(View.GONE);
                edt_regno.setText("");
                edt_regno2.setText("");
                edt_regno3.setText("");
                edt_regno4.setText("");
                captcha_text.setText("");
                edt_regno.requestFocus();
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Checked in order: all four empty gives one message; otherwise any empty box or a
                // first box shorter than 2 characters gives the other.
                if(edt_regno.getText().toString().equals("") && edt_regno2.getText().toString().equals("") && edt_regno3.getText().toString().equals("") && edt_regno4.getText().toString().equals("")){
                    errormessage.setText("Kindly Enter Registration No.");
                    errormessage.setVisibility(View.VISIBLE);
                }else if(edt_regno.getText().toString().length()<2 || edt_regno.getText().toString().equals("") || edt_regno2.getText().toString().equals("") || edt_regno3.getText().toString().equals("") || edt_regno4.getText().toString().equals("")){
                    errormessage.setText("Kindly Enter Correct Registration No.");
                    errormessage.setVisibility(View.VISIBLE);

                }else{
                    captcha_txt=captcha_text.getText().toString();

                    // The captcha is only checked after the registration passes, so both error
                    // texts are never raised by one press.
                    if(captcha_text.length()==0){
                        captchaerrormessage.setText("Kindly Enter Captcha");
                        captchaerrormessage.setVisibility(View.VISIBLE);
                    }else{
                        // Example: boxes "MH", "12", "AB", "7" give result_num "MH12AB" and
                        // result_num1 "0007"; a fourth box of 4 or more characters is sent
                        // unchanged.
                        result_num=edt_regno.getText().toString()+edt_regno2.getText().toString()+edt_regno3.getText().toString();
                        result_num1=edt_regno4.getText().toString();
                        // pad the number part to four digits
                        if(result_num1.length()==1){
                            result_num1="000"+result_num1;
                        }else if(result_num1.length()==2){
                            result_num1="00"+result_num1;
                        }else if(result_num1.length()==3){
                            result_num1="0"+result_num1;
                        }
                        errormessage.setVisibility(View.INVISIBLE);
                        captchaerrormessage.setVisibility(View.INVISIBLE);


                        // Hides the soft keyboard using the send button's window token before the
                        // request starts.
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        // The lookup runs only when AppConstants reports a connection; otherwise
                        // only a toast is shown.
                        if (AppConstants.isConnectingToInternet(RTOActivity.this)) {
                            new DatService3().execute();

                        } else {
                            Toast.makeText(RTOActivity.this, "Kindly check your internet connection.", Toast.LENGTH_SHORT).show();
                        }
                        }


                }

            }
        });

        // First page fetch on creation, so a captcha and the form state exist before the user can
        // send.
        new DatService().execute();

    }

    /**
     * Builds an x-www-form-urlencoded body: each key and value is UTF-8 URL-encoded and pairs are
     * joined with '&' in HashMap iteration order, not insertion order. An entry with a null value
     * still gets its '&' separator but no pair, so {a=1, b=null} can give "a=1&".
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            if(entry.getValue() != null) {
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

        }

        return result.toString();
    }

    /**
     * Lifecycle overrides that only call the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onPause()
    {
        super.onPause();

    }

    public void onDestroy()
    {
        super.onDestroy();
    }


    /**
     * Background fetch of the form page: reads the HTML, pulls out the button id, ViewState,
     * captcha address and session id into the activity's fields, and downloads the captcha bitmap.
     * Any failure yields an empty result, which onPostExecute turns into a toast.
     */
    public class DatService extends AsyncTask<Void, Integer, String> {

        /**
         * Captcha bitmap decoded on the background thread and set on the ImageView in
         * onPostExecute.
         */
        Bitmap bm;

        protected void onCancelled() {
            super.onCancelled();
        }
        protected void onPreExecute()
        {
            // The dialog is stored in the shared activity field, so each task that starts replaces
            // the one the others dismiss.
            loading_progress = new ProgressDialog(RTOActivity.this);
            loading_progress.setCancelable(false);
            loading_progress.show();
        }

        @SuppressLint("NewApi")
        protected String doInBackground(Void... params)
        {

            String res = "";

            try
            {
                CookieManager cookieManager = new CookieManager();

                //Set cookie information using CookieManager
                cookieManager.getCookieStore().add(null, new HttpCookie("parivahan.gov.in", "/"));
                cookieManager.getCookieStore().add(null, new HttpCookie("has_js", "1"));
                cookieManager.getCookieStore().add(null, new HttpCookie("JSESSIONID", "JSESSIONID_PLACEHOLDER"));

                URL url = new URL("https://parivahan.gov.in/rcdlstatus/vahan/rcDlHome.xhtml");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                // A POST with no body is sent; the page is read only when urlResultCode maps the
                // status to "ok", meaning 200, so any other status leaves res empty.
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");

                if (RTOActivity.urlResultCode(httpURLConnection.getResponseCode()).equals("ok")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String str = "";
                    while ((str = reader.readLine()) != null) {
                        res += str;
                    }
                    reader.close();
                }
                httpURLConnection.disconnect();
                Log.e("res", "res::" + res);

                Element html_doc = Jsoup.parse(res);

                // Takes the first button's id, falling back to the second button when the first
                // has no id. With no button at all, first() returns null and the catch below turns
                // this into an empty result.
                Node button = html_doc.select("button").first();
                button_id = button.attr("id");

                if(button_id.equals("")){
                    Node button1 = html_doc.select("button").get(1);
                    button_id = button1.attr("id");
                }

                // val() gives the value of the first matching hidden input, or an empty string
                // when there is none.
                viewStateValue = html_doc.select("input[type=hidden][name=javax.faces.ViewState]").val();


                Elements links = html_doc.select("link");

                // The captcha img is taken from a cell of the table whose class attribute is
                // exactly "vahan-captcha inline-section"; its relative src is prefixed with the
                // host below.
                Node captcha_img = html_doc.select("table[class=vahan-captcha inline-section] td").select("img").first();

                captchaurl ="https://parivahan.gov.in"+captcha_img.attr("src");

                // Synchronous download on this background thread; a null bitmap leaves the old
                // captcha image in place.
                bm = getBitmapFromURL(captchaurl);


                // the session id is taken from a stylesheet link carrying ";jsessionid=...?"
                for (int i = 0; i < links.size(); i++) {
                    // Every link is re-selected by index. If no href contains "jsessionid", the
                    // field keeps its previous value.
                    String href = html_doc.select("link").get(i).attr("href");

                    if(href.contains("jsessionid")){
                        // Example: href "/css/style.css;jsessionid=ABC123?ln=css" gives "ABC123",
                        // the text after the first "id=" up to the last '?'.
                        jsessionid = href.substring(href.indexOf("id=")+3,href.lastIndexOf("?"));
                        break;
                    }
                }

                Log.e("","captcha"+ captchaurl);

            } catch (Exception e)
            {
                e.printStackTrace();
                res = "";
            }

            return res;
        }


        /**
         * Runs on the UI thread: closes the dialog, shows the captcha if one was decoded and
         * reports failure when nothing was read.
         */
        protected void onPostExecute(String result)
        {
            if (loading_progress != null && loading_progress.isShowing())
            {
                loading_progress.dismiss();
            }

            if(bm!=null){
                captcha.setImageBitmap(bm);
            }

            if(result.equals("")){
                Toast.makeText(RTOActivity.this,"Something went wrong..please try again later",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads and decodes an image. It returns null on an IOException, and BitmapFactory also
     * returns null for data it can't decode, so callers must check for null. It blocks, so it may
     * only be called off the UI thread.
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
     * Lookup that does both steps in one task: it reloads the form page for a fresh ViewState and
     * session id, then posts the form with fixed "rc_Form" field names and renders
     * "rc_Form:rcPanel".
     */
    public class DatService2 extends AsyncTask<Void, Integer, String> {

        protected void onCancelled() {
            super.onCancelled();
        }
        protected void onPreExecute()
        {
            loading_progress = new ProgressDialog(RTOActivity.this);
            loading_progress.setCancelable(false);
            loading_progress.setMessage("Loading");
            loading_progress.show();
        }

        @SuppressLint("NewApi")
        protected String doInBackground(Void... params)
        {

            String res = "";

            HashMap<String, String> data = new HashMap<String, String>();
            try
            {
                CookieManager cookieManager = new CookieManager();

                //Set cookie information using CookieManager
                cookieManager.getCookieStore().add(null, new HttpCookie("parivahan.gov.in", "/"));
                cookieManager.getCookieStore().add(null, new HttpCookie("has_js", "1"));
                cookieManager.getCookieStore().add(null, new HttpCookie("JSESSIONID", "JSESSIONID_PLACEHOLDER"));

                URL url = new URL("https://parivahan.gov.in/rcdlstatus/vahan/rcDlHome.xhtml");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");

                if (RTOActivity.urlResultCode(httpURLConnection.getResponseCode()).equals("ok")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String str = "";
                    while ((str = reader.readLine()) != null) {
                        res += str;
                    }
                    reader.close();
                }
                httpURLConnection.disconnect();
                Log.e("res", "res::" + res);

                Element html_doc = Jsoup.parse(res);

                Node button = html_doc.select("button").first();
                // Local button id used only in this request; the button_id field is left
                // unchanged.
                String buttonId = button.attr("id");
                viewStateValue = html_doc.select("input[type=hidden][name=javax.faces.ViewState]").val();


                Elements links = html_doc.select("link");

                // Matches a table whose class is exactly "vahan-captcha", and keeps the src
                // relative, unlike DatService.
                Node captcha_img = html_doc.select("table[class=vahan-captcha] td").select("img").first();

                captchaurl = captcha_img.attr("src");


                for (int i = 0; i < links.size(); i++) {
                    String href = html_doc.select("link").get(i).attr("href");

                    if(href.contains("jsessionid")){
                        jsessionid = href.substring(href.indexOf("id=")+3,href.lastIndexOf("?"));
                        break;
                    }
                }

                // Second connection to the same address, now carrying the extracted session cookie
                // and a form-encoded body.
                HttpURLConnection httpURLConnection1 = (HttpURLConnection) url.openConnection();


                // Both timeouts are 90 seconds.
                httpURLConnection1.setReadTimeout(90000 /* milliseconds */);
                httpURLConnection1.setConnectTimeout(90000 /* milliseconds */);
                httpURLConnection1.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLConnection1.setRequestProperty("Cookie", "JSESSIONID="+jsessionid);


                httpURLConnection1.setRequestMethod("POST");
                httpURLConnection1.setDoInput(true);
                httpURLConnection1.setDoOutput(true);

                OutputStream os = httpURLConnection1.getOutputStream();
                data.clear();
                // JSF partial AJAX fields: the source and the key equal to the button id name the
                // pressed button, "@all" processes the whole form and only the result panel is
                // rendered back.
                data.put("javax.faces.partial.ajax","true");
                data.put("javax.faces.source",buttonId);
                data.put("javax.faces.partial.execute","@all");
                data.put("javax.faces.partial.render","rc_Form:rcPanel");
                data.put(buttonId,buttonId);
                data.put("rc_Form","rc_Form");

                // The registration parts and captcha text go under the form's field ids.
                data.put("rc_Form:tf_reg_no1",result_num);
                data.put("rc_Form:tf_reg_no2",result_num1);
                data.put("rc_Form:j_idt24:CaptchaID",captcha_txt);

                data.put("javax.faces.ViewState",viewStateValue);


                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(data));

                writer.flush();
                writer.close();
                os.close();
                // getResponseCode sends the written body and waits for the status; only 200 has
                // its body read.
                int responseCode = httpURLConnection1.getResponseCode();

                String str;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            httpURLConnection1.getInputStream()));
                    while ((str = br.readLine()) != null) {
                        res += str;
                    }
                    br.close();
                } else {
                    res = "";
                }
                httpURLConnection1.disconnect();

                Log.e("res", "res::" + res);

            } catch (Exception e)
            {
                e.printStackTrace();
                res = "";
            }

            return res;
        }


        protected void onPostExecute(String result)
        {
            if (loading_progress != null && loading_progress.isShowing())
            {
                loading_progress.dismiss();
            }


            // An empty result means a failed request or an exception and ends in a toast.
            if(!result.equals("")){

                // The partial response wraps the updated HTML in CDATA; removing the markers lets
                // Jsoup parse the table inside as plain HTML.
                result = result.replace("<![CDATA[","");
                result = result.replace("]]>","");

                    doc = Jsoup.parse(result);

                // The class attribute must match this whole string exactly, including
                // "data-table", which the DatService3 selector leaves out.
                Elements records1 = doc.select("table[class=table table-responsive table-striped table-condensed table-bordered data-table] tr");

                if(records1.size()!=0){

                    scrollView.setVisibility(View.VISIBLE);
                    nodata.setVisibility(View.GONE);

                    // A shorter table is padded with empty cells, so the fields it lacks show blank.
                    while(records1.size()<5){
                        records1.add(new Element("tr"));
                    }
                    for(Element row : records1){
                        while(row.select("td").size()<4){
                            row.appendElement("td");
                        }
                    }

                    // Cell map of the padded table: row 0 holds the registration number in cell 1
                    // and the registration date in cell 3, row 1 the chassis number in cell 1 and
                    // the engine number in cell 3, row 2 the owner in cell 1, row 3 the fuel type
                    // in cell 3 and row 4 the maker in cell 1. The padding above keeps each get
                    // call in range.
                    ownername.setText(records1.get(2).select("td").get(1).text());

                    regno.setText(records1.get(0).select("td").get(1).text());

                    fueltype.setText(records1.get(3).select("td").get(3).text());

                    makersname.setText(records1.get(4).select("td").get(1).text());

                    engineno.setText(records1.get(1).select("td").get(3).text());

                    chasisno.setText(records1.get(1).select("td").get(1).text());
                    doreg.setText(records1.get(0).select("td").get(3).text());

                    // Text of the authority div with its "Registering Authority " label removed;
                    // empty when the div is missing.
                    regAuth.setText(doc.select("div[class=font-bold top-space bottom-space text-capitalize]").text().replace("Registering Authority ",""));

                }else{
                    // Any non-empty response without matching rows, a rejected captcha included,
                    // is shown as "Registration Does Not Exist".
                    scrollView.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                    nodata.setText("Registration Does Not Exist");

                }


            }else{

                Toast.makeText(RTOActivity.this,"Something went wrong..please try again later",Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Lookup started by the send button: a single form post that reuses the button id, ViewState
     * and session id stored by the last DatService run, so no page is reloaded.
     */
    public class DatService3 extends AsyncTask<Void, Integer, String> {

        protected void onCancelled() {
            super.onCancelled();
        }
        protected void onPreExecute()
        {
            loading_progress = new ProgressDialog(RTOActivity.this);
            loading_progress.setCancelable(false);
            loading_progress.setMessage("Loading");
            loading_progress.show();
        }

        @SuppressLint("NewApi")
        protected String doInBackground(Void... params)
        {

            String res = "";

            HashMap<String, String> data = new HashMap<String, String>();
            try
            {
                CookieManager cookieManager = new CookieManager();

                //Set cookie information using CookieManager
                cookieManager.getCookieStore().add(null, new HttpCookie("parivahan.gov.in", "/"));
                cookieManager.getCookieStore().add(null, new HttpCookie("has_js", "1"));
                cookieManager.getCookieStore().add(null, new HttpCookie("JSESSIONID", "JSESSIONID_PLACEHOLDER"));


                URL url = new URL("https://parivahan.gov.in/rcdlstatus/vahan/rcDlHome.xhtml");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();


                httpURLConnection.setReadTimeout(90000 /* milliseconds */);
                httpURLConnection.setConnectTimeout(90000 /* milliseconds */);
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The cookie carries whatever jsessionid holds, an empty value when no stylesheet
                // href had one.
                httpURLConnection.setRequestProperty("Cookie", "JSESSIONID="+jsessionid);


                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                OutputStream os = httpURLConnection.getOutputStream();
                data.clear();


                // form id is the part of the button id before the first ':'
                String form_id = button_id.substring(0, button_id.indexOf(":"));
                data.put("javax.faces.partial.ajax","true");
                data.put("javax.faces.source", button_id);
                data.put("javax.faces.partial.execute","@all");
                // Three components are requested back, and the result table is read from the
                // returned markup.
                data.put("javax.faces.partial.render","form_rcdl:pnl_show form_rcdl:pg_show form_rcdl:rcdl_pnl");
                data.put(button_id,button_id);
                data.put(form_id,form_id);

                // Field names are built from the form id, e.g. "rc_Form:tf_reg_no1", so they
                // follow whatever prefix the page's button had.
                data.put(form_id+":tf_reg_no1",result_num);
                data.put(form_id+":tf_reg_no2",result_num1);
                // The captcha field's middle segment is fixed here while the form prefix is
                // derived.
                data.put(form_id+":j_idt38:CaptchaID",captcha_txt);

                data.put("javax.faces.ViewState",viewStateValue);


                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(data));

                writer.flush();
                writer.close();
                os.close();
                int responseCode = httpURLConnection.getResponseCode();

                String str;
                // A non-200 status leaves res empty, which onPostExecute reports as a failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            httpURLConnection.getInputStream()));
                    while ((str = br.readLine()) != null) {
                        res += str;
                    }
                    br.close();
                }
                httpURLConnection.disconnect();

                Log.e("res", "res::" + res);

            } catch (Exception e)
            {
                e.printStackTrace();
                res = "";
            }

            return res;
        }


        protected void onPostExecute(String result)
        {
            if (loading_progress != null && loading_progress.isShowing())
            {
                loading_progress.dismiss();
            }


            if(!result.equals("")){

                result = result.replace("<![CDATA[","");
                result = result.replace("]]>","");

                doc = Jsoup.parse(result);

                // The class must equal this string exactly; unlike DatService2 it has no
                // "data-table".
                Elements records1 = doc.select("table[class=table table-responsive table-striped table-condensed table-bordered] tr");

                if(records1.size()!=0){

                    scrollView.setVisibility(View.VISIBLE);
                    nodata.setVisibility(View.GONE);

                    // A shorter table is padded with empty cells, so the fields it lacks show blank.
                    while(records1.size()<5){
                        records1.add(new Element("tr"));
                    }
                    for(Element row : records1){
                        while(row.select("td").size()<4){
                            row.appendElement("td");
                        }
                    }

                    // The same row and cell map as in DatService2: rows 0 to 4 give the
                    // registration number and date, chassis and engine number, owner, fuel type
                    // and maker.
                    ownername.setText(records1.get(2).select("td").get(1).text());

                    regno.setText(records1.get(0).select("td").get(1).text());

                    fueltype.setText(records1.get(3).select("td").get(3).text());

                    makersname.setText(records1.get(4).select("td").get(1).text());

                    engineno.setText(records1.get(1).select("td").get(3).text());

                    chasisno.setText(records1.get(1).select("td").get(1).text());
                    doreg.setText(records1.get(0).select("td").get(3).text());

                    // The authority is taken from the whole response document, not from the table
                    // rows.
                    regAuth.setText(doc.select("div[class=font-bold top-space bottom-space text-capitalize]").text().replace("Registering Authority ",""));

                }else{
                    // A reply without the result table, such as one for a wrong captcha, shows the
                    // not-found message and hides the results.
                    scrollView.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                    nodata.setText("Registration Does Not Exist");

                }


            }else{

                Toast.makeText(RTOActivity.this,"Something went wrong..please try again later",Toast.LENGTH_SHORT).show();
            }


        }
    }



    /**
     * Maps a few HTTP status codes to labels: 200 gives "ok" and five error codes get their own
     * names. Every other code, other 2xx codes included, gives an empty string, and callers here
     * only test for "ok".
     */
    public static String urlResultCode(int responseCode)
    {
        String result = "";
        try
        {
            switch (responseCode)
            {
                case HttpURLConnection.HTTP_OK:
                    result = "ok";
                    break;
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                    result = "http_client_timeout";
                    break;
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    result = "http_gateway_timeout";
                    break;
                case HttpURLConnection.HTTP_REQ_TOO_LONG:
                    result = "http_req_too_long";
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    result = "http_internal_error";
                    break;
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                    result = "http_bad_gateway";
                    break;
                default:
                    break;
            }
        } catch (Exception e)
        {
        }
        return result;
    }

    /**
     * Layout whose views onCreate looks up by id.
     */
    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.vahaninfo;
    }

}
