/*
 * Shows a page in a WebView with JavaScript enabled, choosing its content from the URL argument
 * and the network state. newInstance stores the URL and the SHOW_ANY_URL flag in the arguments.
 * onCreateView reads them, loads the page, and installs a client that decides for each link
 * whether it stays in the WebView or goes to an external app.
 */
package de.brarifen.android.base.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.R
import de.brarifen.android.base.activities.BaseActivity

class WebViewFragment : BaseLocationAwareFragment() {

    /**
     * Cleared in onDestroyView so the fragment holds no WebView after its view is gone.
     */
    var mWebView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_web_view, container, false)

        mWebView = view.findViewById(R.id.webview)
        mWebView?.settings?.javaScriptEnabled = true
        val bundle = arguments
        // With no arguments or a null URL, the site's base URL is used.
        var url = bundle?.getString("URL") ?: getString(R.string.site_base_url)

        val app = activity?.application
        if (app != null && app is BaseApp && app.isOnline()) {
            // An argument that is not a valid URL is loaded as inline HTML markup.
            if(URLUtil.isValidUrl(url)) {
                mWebView?.loadUrl(url)
            } else {
                mWebView?.loadData(url, "text/html; charset=utf-8","UTF-8")
            }
        } else {
            // Offline, a bundled asset named home_ plus the language prefix is shown, and url now
            // names that asset, so the screen name, share text and event below refer to it.
            url = "file:///android_asset/home_" + this.getString(R.string.lang_prefix) + ".html"
            mWebView?.loadUrl(url)
            gaTrackEvent("Offline", "Open webview", "User wanted: " + if (bundle != null && !TextUtils.isEmpty(bundle.getString("URL"))) bundle.getString("URL") else "UNKNOWN")
        }

        mWebView?.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (!this@WebViewFragment.isAdded) {
                    // the fragment was probably detached from the activity
                    return false
                }

                val uri = Uri.parse(url)

                // Links to any host other than site_hostname, or with no host, go to an external
                // app only when arguments exist and SHOW_ANY_URL is false; for example,
                // newInstance(u, true) keeps all links inside the WebView.
                if (uri.host == null || uri.host != getString(R.string.site_hostname)) {
                    if (bundle != null && !bundle.getBoolean("SHOW_ANY_URL")) {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: ActivityNotFoundException) {
                            Log.e("MonaLisaApp", "Problem opening URL in WebViewFragment", e)
                            val activity = this@WebViewFragment.activity as? BaseActivity
                            activity?.gaTrackEvent("Error", "WebViewFragment::onCreateView", "Problem opening URL $url: " + e.message)
                        }

                        // Returning true stops the WebView from loading the link itself, even when
                        // no app could open it.
                        return true
                    }
                }

                return false
            }
        })

        setActionBarTitle("")
        setScreenName("WebView ($url)")
        val shareMsg = getString(R.string.share_url_message, url)
        setShareText(shareMsg)
        gaTrackEvent("Webview", "Open", "Opened URL: $url")

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mWebView = null
    }

    companion object {

        @JvmStatic
        fun newInstance(url: String?, showAnyUrl: Boolean): WebViewFragment {
            val f = WebViewFragment()
            val bundle = Bundle()
            bundle.putString("URL", url)
            bundle.putBoolean("SHOW_ANY_URL", showAnyUrl)
            f.arguments = bundle
            return f
        }
    }
}
