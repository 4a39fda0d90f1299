/*
 * Activity that shows one fixed web page in a WebView and keeps link navigation inside that view.
 */
package com.jd.onekey.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

public class WebViewer extends AppCompatActivity {
    WebView webView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_viewer);
        setTitle("");

        webView = (WebView) findViewById(R.id.viewer);
        webView.setWebViewClient(new WebViewClient() {
            // Returning false lets the WebView load clicked links itself instead of handing them
            // to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
            public void onPageFinished(WebView view, String url) {
            }
            // Errors reported through this callback appear as a short toast carrying the
            // description.
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Toast.makeText(WebViewer.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });

        webView.loadUrl("http://site.example/onekey/vedio.html");
    }
}
