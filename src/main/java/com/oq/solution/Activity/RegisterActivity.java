/*
 * Registration screen that goes straight to the dashboard once the login flag is stored. Otherwise
 * it checks the form in a fixed order and passes the fields, device details and an optional
 * location to RegisterTask. Submitting and opening code recovery both check the network first.
 * When offline, either one shows an indefinite Snackbar whose Retry action is the listener it
 * passes in. The static steps take the activity as an argument and read its public fields, which
 * tests also use.
 */
package com.oq.solution.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.listeners.OpenForgotPasswordListener;
import app.listeners.RetryRegistrationListener;
import app.prefs.PreferenceStore;
import app.task.RegisterTask;
import common.http.HttpJsonClient;

import com.google.android.material.snackbar.Snackbar;
import com.oq.solution.R;

import java.util.List;
import java.util.Locale;

public class RegisterActivity extends AppCompatActivity {
    public EditText mobileInput, alternateMobileInput, emailInput, passwordInput, codeInput;
    public TextView submitButton, forgotCodeLink, codeOnlineLink;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoggedIN must match exactly, case included; the empty default covers a fresh install.
        if (PreferenceStore.read("is_login", "", getApplicationContext()).equals("LoggedIN")) {
            startActivity(new Intent(getApplicationContext(), DashBoardActivity.class));
            finish();
            // Returning keeps setContentView and the view lookups from running for an activity
            // that is already finishing.
            return;
        }
        setContentView(R.layout.activity_register);
        mobileInput = findViewById(R.id.register_mobile);
        alternateMobileInput = findViewById(R.id.register_alternate_mobile);
        emailInput = findViewById(R.id.register_email);
        passwordInput = findViewById(R.id.register_password);
        codeInput = findViewById(R.id.register_code);
        progressBar = findViewById(R.id.register_progress);
        submitButton = findViewById(R.id.register_submit);
        forgotCodeLink = findViewById(R.id.register_forgot_code);
        codeOnlineLink = findViewById(R.id.register_code_online);

        // The same listener type is also the Snackbar's Retry action in openForgotPassword.
        forgotCodeLink.setOnClickListener(new OpenForgotPasswordListener(this));
        codeOnlineLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefills the online code screen with the trimmed email and mobile, even when
                // they are empty.
                Intent intent = new Intent(getApplicationContext(), OnlineCodeGeneration.class);
                intent.putExtra("email", emailInput.getText().toString().trim());
                intent.putExtra("phone", mobileInput.getText().toString().trim());
                startActivity(intent);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, and only the first failing one shows a Toast. For example,
                // a 9-digit mobile gets entercorrectmobile before the email is looked at. Length
                // is only a minimum, so more than 10 characters passes.
                String mobile = mobileInput.getText().toString().trim();
                if (mobile.isEmpty()) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.entermobile), Toast.LENGTH_SHORT).show();
                } else if (mobile.length() < 10) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.entercorrectmobile), Toast.LENGTH_SHORT).show();
                } else if (!AndroidQForgotPasswordActivity.isValidEmail(emailInput.getText().toString().trim())) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.entervalidemail), Toast.LENGTH_SHORT).show();
                } else if (passwordInput.getText().toString().trim().isEmpty()) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.pleaseenterpassword), Toast.LENGTH_SHORT).show();
                } else if (codeInput.getText().toString().trim().isEmpty()) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.entercode), Toast.LENGTH_SHORT).show();
                } else {
                    submitRegistration(RegisterActivity.this);
                }
            }
        });
    }

    /**
     * Sends nothing and leaves the button enabled when offline; otherwise it reads every input
     * from the given activity.
     */
    public static void submitRegistration(RegisterActivity activity) {
        if (activity.isNetworkAvailable()) {
            // Disabled before the task starts; RegisterTask is given this button along with the
            // progress bar.
            activity.submitButton.setEnabled(false);
            // All three stay null when no position is known. The address alone stays null when
            // geocoding fails, even though coordinates are set.
            String latitude = null, longitude = null, installLocation = null;
            Location location = activity.lastKnownLocation();
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                installLocation = activity.addressLine(location);
            }
            // The eleven arguments are positional: mobile, alternate mobile, email, password,
            // code, device id, OS release, model, latitude, longitude and install location.
            // Reordering them changes what each slot carries, and the device id and the last three
            // may be null.
            new RegisterTask(activity.progressBar, activity, activity.submitButton).execute(new String[]{
                    activity.mobileInput.getText().toString().trim(),
                    activity.alternateMobileInput.getText().toString().trim(),
                    activity.emailInput.getText().toString().trim(),
                    activity.passwordInput.getText().toString().trim(),
                    activity.codeInput.getText().toString().trim(),
                    HttpJsonClient.getImei(activity), Build.VERSION.RELEASE, Build.MODEL,
                    latitude, longitude, installLocation});
        } else {
            // The Snackbar's Retry runs a RetryRegistrationListener built with this activity.
            activity.showNoConnection(new RetryRegistrationListener(activity));
        }
    }

    public static void openForgotPassword(RegisterActivity activity) {
        if (activity.isNetworkAvailable()) {
            // Android 10 (API 29) and later get AndroidQForgotPasswordActivity; older versions get
            // ForgotPasswordActivity.
            Class<?> screen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? AndroidQForgotPasswordActivity.class : ForgotPasswordActivity.class;
            activity.startActivity(new Intent(activity.getApplicationContext(), screen));
        } else {
            activity.showNoConnection(new OpenForgotPasswordListener(activity));
        }
    }

    public void showNoConnection(View.OnClickListener retry) {
        // Anchored on the submit button; LENGTH_INDEFINITE keeps it up until it is dismissed or
        // its action is tapped.
        Snackbar snackbar = Snackbar.make(submitButton, getString(R.string.NoInternetConnection), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", retry);
        snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_dark));
        snackbar.show();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as available; no active network gives
        // false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    // The last known position, or null when it is unknown or the permission is not granted
    public Location lastKnownLocation() {
        // Either fine or coarse permission is enough; null comes back without asking the
        // LocationManager only when both are missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The GPS fix is tried first, then the network provider's; either may be null, so the
            // result can still be null.
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String addressLine(Location location) {
        try {
            // Asks for at most one address at the device's locale.
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Gives the first address line; a null or empty list gives null, and so does any
            // geocoder failure below.
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
