package com.chengzipie

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import ee.britebex.android.dustlandsudoku.R

/**
 * Shows the page of the "url" extra under the "title" extra.
 */
class WebviewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        val titleView = findViewById<TextView>(R.id.webview_title)
        titleView.text = intent.getStringExtra("title")

        val webView = findViewById<WebView>(R.id.webview)
        // Links and redirects stay inside this WebView instead of opening a browser.
        webView.webViewClient = WebViewClient()
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
