/*
 * An Android screen for two account-recovery requests that share one email field. "Send password"
 * validates the email and posts it with a device name through the inner PasswordResetTask. Submit
 * also requires a password and hands LoginTask the email, password, device name, IMEI and OS
 * release. onCreate fills the public view and device fields, and the static request methods read
 * them through the activity reference, so onCreate must run before either request. Each request
 * checks connectivity first. When offline, it shows an indefinite snackbar whose Retry action gets
 * a listener built with this activity.
 */
package com.oq.solution.Activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.listeners.RetryForgotCodeListener;
import app.listeners.RetryPasswordListener;
import app.prefs.PreferenceStore;
import app.task.LoginTask;
import common.http.HttpJsonClient;

import com.google.android.material.snackbar.Snackbar;
import com.oq.solution.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class AndroidQForgotPasswordActivity extends AppCompatActivity {
    public TextView submitButton,sendPasswordButton;
    public EditText emailField,passwordField;
    public ProgressBar progressBar;
    public RelativeLayout mainLayout;
    public String imei;
    public String androidVersion;
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_android_qforgot_password);
        // The OS release string is captured once here and later sent as the last request value by
        // requestForgotCode.
        androidVersion= Build.VERSION.RELEASE;
        Log.e("getDeviceName",""+androidVersion);

        progressBar = findViewById(R.id.progressbar);
        submitButton = findViewById(R.id.Registration_submit);
        emailField = findViewById(R.id.Registration_Email);
        passwordField = findViewById(R.id.Registration_password);
        sendPasswordButton = findViewById(R.id.SendPassword);
        mainLayout = findViewById(R.id.main_lay1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        toolbar_title.setText(getString(R.string.forgotcode));

        ImageView backbutton = findViewById(R.id.back_button);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The IMEI is read once at creation; requestForgotCode stores it in preferences and sends
        // it with each forgot-code request.
        imei = HttpJsonClient.getImei(AndroidQForgotPasswordActivity.this);

        sendPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The email is trimmed before validation. On failure this handler toasts and
                    // also moves focus back to the email field, which the submit handler does not
                    // do.
                    if (isValidEmail(emailField.getText().toString().trim())) {
                        hideKeyboard(AndroidQForgotPasswordActivity.this);
                        requestPasswordEmail(AndroidQForgotPasswordActivity.this);
                    } else {
                        Toast.makeText(AndroidQForgotPasswordActivity.this, getString(R.string.entervalidemail), Toast.LENGTH_SHORT).show();
                        emailField.requestFocus();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AndroidQForgotPasswordActivity.this, getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_LONG).show();
                }
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isValidEmail(emailField.getText().toString().trim())) {
                        // The password is only checked for being non-empty after trimming, so
                        // input made only of spaces counts as missing.
                        if (!passwordField.getText().toString().trim().equalsIgnoreCase("")) {
                            hideKeyboard(AndroidQForgotPasswordActivity.this);
                            requestForgotCode(AndroidQForgotPasswordActivity.this);
                        } else {
                            Toast.makeText(AndroidQForgotPasswordActivity.this, getString(R.string.pleaseenterpassword), Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        Toast.makeText(AndroidQForgotPasswordActivity.this, getString(R.string.entervalidemail), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AndroidQForgotPasswordActivity.this, getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * This method is static and takes the activity, so a retry listener can call it again later.
     * The field text is read at call time, which means a retry sends whatever the user has typed
     * by then. LoginTask receives the URL, email, password, device name, IMEI and Android release,
     * in that order.
     */
    public static void requestForgotCode(final AndroidQForgotPasswordActivity context) {
        if (context.isNetworkAvailable()) {
            try {
                // The IMEI is saved under the key "imei" before the task starts, so it is stored
                // even if the request later fails.
                PreferenceStore.save("imei", context.imei, context.getApplicationContext());
                Log.e("os", "ForgotCode: " + context.androidVersion);
                new LoginTask(context.progressBar, context).execute(new String[]{"https://service.example/index.php/api/android_q_forgetpwd",
                        context.emailField.getText().toString().trim(), context.passwordField.getText().toString().trim(), context.getDeviceName(), context.imei,
                        context.androidVersion});
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_LONG).show();
            }
        } else {
            // Offline branch: no task is started. The snackbar stays until it is dismissed or
            // Retry is pressed, and Retry is handled by a RetryForgotCodeListener built with this
            // activity.
            final Snackbar snackbar = Snackbar.make(context.mainLayout,
                    context.getResources().getString(R.string.NoInternetConnection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Retry", new RetryForgotCodeListener(context));
            snackbar.setActionTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            snackbar.show();
        }
    }

    public static void requestPasswordEmail(final AndroidQForgotPasswordActivity context) {

        if (context.isNetworkAvailable()) {
            try {
                // PasswordResetTask is an inner class, so it needs an outer instance; hence the
                // qualified context.new. Its array holds the URL, the email and the device name.
                context.new PasswordResetTask(context.progressBar, context).execute(new String[]{"https://service.example/index.php/api/getPassword", context.emailField.getText().toString().trim(), context.getDeviceName()});

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_LONG).show();
            }
        } else {
            final Snackbar snackbar = Snackbar.make(context.mainLayout,
                    context.getResources().getString(R.string.NoInternetConnection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Retry", new RetryPasswordListener(context));
            snackbar.setActionTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            snackbar.show();
        }
    }

    /**
     * Hides the soft keyboard from the window of whichever view currently has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Only the first character changes; the rest is kept as is. For example, "acme" becomes
     * "Acme", an already-capitalised string is returned unchanged, and "" stays "".
     */
    public final String capitalize(String s) {
        if (s.length() == 0) {
            return "";
        }

        char first = s.charAt(0);

        if (Character.isUpperCase(first)) {
            return s;
        }
        else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // This check avoids repeating the manufacturer. With manufacturer "acme" and model "Acme
        // X1", the result is "Acme X1". With model "X1", it is "Acme X1" built from both parts.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public boolean isNetworkAvailable() {  //use this to check the Network is available are not
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // This value is null when there is no active network. A network that is still connecting
        // also counts as available.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * The task uses a raw AsyncTask type, so params arrive as Object[] and are cast back to the
     * String[] passed to execute. Being an inner class lets it call the outer getString and use
     * the activity as the toast context.
     */
    public class PasswordResetTask extends AsyncTask {

        public ProgressBar progressBar;
        public JSONObject responseJson;
        public Activity activity;

        public PasswordResetTask(ProgressBar progressBar, Activity activity) {
            this.progressBar = progressBar;
            this.activity = activity;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {
            String URL = ((String[]) params)[0];


            try {
                ArrayList<NameValuePair> arrayList = new ArrayList<>();

                // A null entry is skipped, so that form field is simply left out of the POST
                // rather than sent empty.
                if (((String[]) params)[1] != null)
                    arrayList.add(new BasicNameValuePair("email_id", ((String[]) params)[1]));
                if (((String[]) params)[2] != null)
                    arrayList.add(new BasicNameValuePair("phone_model", ((String[]) params)[2]));

                // The result is kept in a field that onPostExecute reads instead of its obj
                // argument. If the post throws, the field stays null, and that leads to the
                // generic error branch.
                responseJson = HttpJsonClient.postForJson(URL, arrayList);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return responseJson;
        }

        @Override
        public void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            try {
                // Both "success" and "failure" show the server's "message" text, and they differ
                // only in which branch runs. Any other value, a null response, or a missing key
                // (which throws a JSONException) ends in the generic no-internet toast.
                if (responseJson != null && responseJson.getString("response").equalsIgnoreCase("success")) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(AndroidQForgotPasswordActivity.this, responseJson.getString("message"), Toast.LENGTH_SHORT).show();


                } else if (responseJson != null && responseJson.getString("response").equalsIgnoreCase("failure")) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(AndroidQForgotPasswordActivity.this, responseJson.getString("message"), Toast.LENGTH_SHORT).show();


                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_SHORT).show();


                }
            } catch (Exception e) {
                // Every path, including this exception path, hides the progress bar that
                // onPreExecute showed, so the spinner never stays visible after the task finishes.
                progressBar.setVisibility(View.GONE);
                e.printStackTrace();
                Toast.makeText(activity, getString(R.string.NoInternetConnection) + " ...",
                        Toast.LENGTH_SHORT).show();

            }
        }
    }


}
