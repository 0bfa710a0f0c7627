/*
 * Collects a payer's name, email, mobile, pincode and city, and submits them to a remote service
 * to get a code. Email and phone come prefilled from the launching intent, while network location
 * updates are reverse-geocoded to fill city and pincode. On tap, the fields are checked in order,
 * and valid input is posted by RegisterTask on a background thread. Its JSON reply decides the
 * toast, and a success also saves a login flag.
 */
package com.oq.solution.Activity;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import common.http.HttpJsonClient;
import app.prefs.PreferenceStore;

import com.oq.solution.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own LocationListener, so location callbacks reach this instance and write
 * straight into the city and pincode fields.
 */
public class OnlineCodeGeneration extends AppCompatActivity implements LocationListener {
    /**
     * The submit handler reads these fields, and each geocoded location fix overwrites city and
     * pincode, even if the user typed them.
     */
    public TextView paymentName, paymentEmail, paymentMobile, paymentCity, paymentPincode, onlinePayment;
    public ImageView backButton;
    public LocationManager locationManager;
    /**
     * A new geocoder is created on each location fix in onLocationChanged.
     */
    public Geocoder geocoder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_code_generation);

        paymentName = findViewById(R.id.payment_name);
        paymentEmail = findViewById(R.id.payment_email);
        paymentMobile = findViewById(R.id.payment_mobile);
        paymentPincode = findViewById(R.id.payment_pincode);
        paymentCity = findViewById(R.id.payment_city);
        onlinePayment = findViewById(R.id.online_payment);

        backButton = findViewById(R.id.back_button);

        // This expects the launching intent to carry extras with the keys email and phone.
        paymentEmail.setText(getIntent().getExtras().getString("email"));
        paymentMobile.setText(getIntent().getExtras().getString("phone"));


        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Updates come from the network provider at most every 5000 ms and only after 5 m of
            // movement. If location permission is missing, the SecurityException is caught and no
            // fix ever fills city or pincode.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 5.0f, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        onlinePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in field order and stop at the first failure, so one tap shows only
                // one toast; for example, a blank name with a bad email reports only the name.
                if (paymentName.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(OnlineCodeGeneration.this, "Please Enter Name", Toast.LENGTH_SHORT).show();
                } else if (paymentEmail.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(OnlineCodeGeneration.this, "Please Enter Email", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(paymentEmail.getText().toString().trim())
                        || !Patterns.EMAIL_ADDRESS.matcher(paymentEmail.getText().toString().trim()).matches()) {
                    Toast.makeText(OnlineCodeGeneration.this, "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show();
                } else if ((paymentMobile.getText().toString().trim().equalsIgnoreCase("")) || (paymentMobile.getText().toString().trim().length() < 10)) {
                    Toast.makeText(OnlineCodeGeneration.this, "Please Enter Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (paymentPincode.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(OnlineCodeGeneration.this, "Please Enter Pincode", Toast.LENGTH_SHORT).show();
                } else if (paymentCity.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(OnlineCodeGeneration.this, "Please Enter City", Toast.LENGTH_SHORT).show();
                } else {
                    // The String[] is passed as the varargs array itself, so doInBackground
                    // receives it directly and can cast it back to String[]. The reply is handled
                    // in onPostExecute, off the click.
                    new RegisterTask().execute(new String[]{
                            paymentName.getText().toString().trim(),
                            paymentMobile.getText().toString().trim(),
                            paymentEmail.getText().toString().trim(),
                            paymentCity.getText().toString().trim(),
                            paymentPincode.getText().toString().trim()});
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stops the updates registered in onCreate so callbacks no longer reach the finished
        // activity.
        locationManager.removeUpdates(this);
    }


    /**
     * This is a raw AsyncTask: parameters arrive as Object[], and the reply is kept in jsonObject,
     * which onPostExecute reads instead of its result argument.
     */
    public class RegisterTask extends AsyncTask {
        public JSONObject jsonObject;

        @Override
        public Object doInBackground(Object[] objects) {
            String[] data = (String[]) objects;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Indexes follow the array built in the click handler: name, mobile, email, city,
                // pincode.
                nameValuePairs.add(new BasicNameValuePair("name", data[0]));
                nameValuePairs.add(new BasicNameValuePair("mobile", data[1]));
                nameValuePairs.add(new BasicNameValuePair("email", data[2]));
                nameValuePairs.add(new BasicNameValuePair("city", data[3]));
                nameValuePairs.add(new BasicNameValuePair("pincode", data[4]));
                // Any exception here, including one from logging a null reply, is caught, so
                // onPostExecute still runs and shows a toast.
                jsonObject = HttpJsonClient.postForJson("https://service.example/index.php/api/getCode", nameValuePairs);
                Log.e("customer_register", jsonObject.toString());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                String successMessage;
                // A null result (the request failed) or a response that is neither "success" nor
                // "failure" falls through to the generic string.
                if (jsonObject != null && jsonObject.getString("response").equalsIgnoreCase("success")) {

                    // The login flag is stored under is_login through PreferenceStore before the
                    // success message is chosen.
                    PreferenceStore.save("is_login", "LoggedIN", getApplicationContext());
                    successMessage = getString(R.string.registeredsuccessfully);
                } else if (jsonObject != null && jsonObject.getString("response").equalsIgnoreCase("failure")) {
                    // On failure, the server's own message text is shown.
                    successMessage = jsonObject.getString("message");

                } else {
                    successMessage = getString(R.string.unabletoregister);
                }
                Toast.makeText(OnlineCodeGeneration.this, successMessage, Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // At most one address is requested for the fix's coordinates.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // The geocoder may find no address for the position
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            // The sub-locality, not the locality, fills the city field; either value may be null,
            // which leaves that field blank.
            String city = addresses.get(0).getSubLocality();
            String pincode = addresses.get(0).getPostalCode();
            paymentCity.setText(city);
            paymentPincode.setText(pincode);
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String provider) {
        // This fires when the network provider is turned off, and the toast is the only response.
        Toast.makeText(this, "Please Enable GPS and Internet", Toast.LENGTH_SHORT).show();
    }

}
