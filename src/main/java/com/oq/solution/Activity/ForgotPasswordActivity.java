/*
 * Collects a mobile number and sends it, with the device IMEI, to the forgot-password endpoint
 * through MobileLoginTask. The IMEI is read right away when READ_PHONE_STATE is already granted;
 * otherwise it is read in onRequestPermissionsResult after the user answers the request with code
 * 1. The submit button checks the input, hides the keyboard and calls submitForgotPassword. That
 * method checks connectivity first, then either starts the task or shows a Snackbar that stays up,
 * with a Retry action handled by RetryClickListener.
 */
package com.oq.solution.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.listeners.RetryClickListener;
import app.task.MobileLoginTask;
import app.prefs.PreferenceStore;
import common.http.HttpJsonClient;

import com.google.android.material.snackbar.Snackbar;
import com.oq.solution.R;

public class ForgotPasswordActivity extends AppCompatActivity
{
    public TextView toolbarTitle , submitButton;
    public ImageView backButton ;
    public EditText mobileInput ;
    public   String  imei ;
    public ProgressBar progressBar ;
    public RelativeLayout mainLayout;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = findViewById( R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.forgotcode));
        // check permission
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
        {

            // Request code 1 must match the case in onRequestPermissionsResult; until that result
            // arrives, imei stays null.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 1);
        }else{

            imei = HttpJsonClient.getImei(this);
        }
        mobileInput = findViewById( R.id.forgotpass_mobile);
        progressBar = findViewById( R.id.progressBar_pro);
        mainLayout = findViewById( R.id.main_lay1);
        backButton = findViewById( R.id.back_button);
        backButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                finish();
            }
        } );
        submitButton = findViewById( R.id.forgotpass_submit);
        submitButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                try
                {
                    // The trimmed number must be non-empty and at least 10 characters long. For
                    // example, "12345" is rejected as too short, while longer input or non-digits
                    // pass this check.
                    if (mobileInput.getText().toString().trim().equalsIgnoreCase( "" )){
                        Toast.makeText( ForgotPasswordActivity.this,getString(R.string.entermobile),Toast.LENGTH_SHORT).show();
                    } else if (mobileInput.getText().toString().trim().length()<10){
                        Toast.makeText( ForgotPasswordActivity.this,getString(R.string.entercorrectmobile),Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        View view1 = getCurrentFocus();
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        submitForgotPassword(ForgotPasswordActivity.this);
                    }
                } catch ( Exception e ){
                    e.printStackTrace();
                    Toast.makeText( ForgotPasswordActivity.this, getString( R.string.NoInternetConnection) + " ..." , Toast.LENGTH_LONG ).show();
                }
            }
        } );
    }

    /**
     * Reads the number from mobileInput and the IMEI from the activity's fields each time it runs,
     * so calling it again repeats the whole check and submit.
     */
    public static void submitForgotPassword(ForgotPasswordActivity activity){
        boolean netCheck;

        try
        {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as available, and if the connectivity
            // lookup throws, the device is treated as offline.
            netCheck = netInfo != null && netInfo.isConnectedOrConnecting();


        }catch (Exception e)
        {
            e.printStackTrace();
            netCheck =false;

        }

        if(netCheck)
        {
            try
            {
                // Saved under the "imei" key that the Education screen reads back. The value is
                // null if the phone-state permission was never granted.
                PreferenceStore.save( "imei", activity.imei,activity.getApplicationContext());
                // The task arguments are positional: endpoint URL, trimmed mobile number, then
                // IMEI. progressBar is passed in for the task to drive.
                new MobileLoginTask(activity.progressBar, activity).execute( new String[]{"https://portal.example/index.php/api/forgetpwd",
                        activity.mobileInput.getText().toString().trim(), activity.imei} );
            } catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText( activity, activity.getString( R.string.NoInternetConnection) + " ..." , Toast.LENGTH_LONG ).show();
            }
        } else{
            // LENGTH_INDEFINITE keeps the message up until Retry is tapped or the Snackbar is
            // dismissed.
            Snackbar snackbar = Snackbar.make( activity.mainLayout  ,activity.getResources().getString( R.string.NoInternetConnection ),Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Retry", new RetryClickListener(activity)) ;
            snackbar.setActionTextColor(activity.getResources().getColor(android.R.color.holo_red_dark));
            snackbar.show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
            {
                // An empty result array, which Android delivers when the request is cancelled,
                // leaves imei unset, just as a denial does.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    imei = HttpJsonClient.getImei(this);


                }
                return;
            }
        }
    }
}
