/*
 * Shows a web page whose address arrives in the "Url" intent extra, in a WebView with JavaScript
 * enabled. A Chrome client mirrors page-load progress into a progress bar, and any download the
 * page starts is handed to another app as a view intent. The back key steps back through the
 * WebView history and closes the screen only when no history is left.
 */
package com.oq.solution.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.oq.solution.R;

public class DownloadWebview extends AppCompatActivity {

    public String url ;
    public ImageView backButton ;
    public WebView webView;
    public ProgressBar progressBar ;

    @Override
    public void onBackPressed()
    {
        // History is checked first, so the back key leaves the activity only after the user has
        // returned to the first page loaded here.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar( toolbar);
        backButton = findViewById( R.id.back_button );
        progressBar = findViewById( R.id.progressbar);
        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view ) {
                finish();
            }
        } );
       // This is null when the caller sent no "Url" extra, and it is loaded unchanged at the end
       // of onCreate.
       url = getIntent().getStringExtra("Url");
        webView = findViewById( R.id.loadwebview );
        webView.setWebChromeClient( new WebChromeClient() );
        webView.setWebViewClient( new WebViewClient() );
        final WebSettings webSettings;
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled( true );
        // This client replaces the plain one set above. Progress arrives as 0 to 100, and the bar
        // hides at exactly 100 and reappears when a later load reports less.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                if (progress==100){
                    progressBar.setVisibility( View.GONE );
                } else {
                    progressBar.setVisibility( View.VISIBLE );
                }
            }});
        webView.setDownloadListener( new DownloadListener() {
                        @Override
                        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                            // The download URL is passed out as it is, so whichever app handles
                            // the intent does the transfer.
                            Intent i = new Intent( Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
        } );
        webView.loadUrl( url);

    }
}
