/*
 * Hosts an Android WebView inside Compose and shows the page at url with JavaScript enabled.
 */
package de.brarifen.android.base.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun WebViewComposable(
    modifier: Modifier = Modifier,
    url: String,
) {
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                // A plain WebViewClient keeps followed links loading inside this WebView.
                webViewClient = WebViewClient()
                loadUrl(url)

                // Enable JavaScript
                settings.javaScriptEnabled = true
            }
        },
        modifier = modifier,
        update = { webView ->
            webView.loadUrl(url)
        }
    )
}
