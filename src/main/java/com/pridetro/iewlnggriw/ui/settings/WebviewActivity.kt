/*
 * Shows a web page whose URL and title come from intent extras, with a back button that closes the
 * screen. The page has a transparent background and software rendering. JavaScript, DOM storage
 * and database storage are turned on, and caching uses the default mode.
 */
package com.pridetro.iewlnggriw.ui.settings

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pridetro.iewlnggriw.baselib.base.BaseActivity
import com.pridetro.iewlnggriw.databinding.ActivityWebviewBinding

class WebviewActivity : BaseActivity<ActivityWebviewBinding>() {
    companion object{
        /**
         * Keys of the intent extras holding the page URL and the title text.
         */
        val URL_EXTRA = "url_extra"
        val TITLE_EXTRA = "title_extra"
    }
    override fun getViewBinding(): ActivityWebviewBinding {
        return ActivityWebviewBinding.inflate(layoutInflater)
    }

    override fun initEventAndData() {
        mBinding.webView.setBackgroundColor(Color.TRANSPARENT)
        mBinding.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        mBinding.webView.webViewClient = object : WebViewClient(){
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Sets the transparent background again each time a page starts loading.
                mBinding.webView.setBackgroundColor(Color.TRANSPARENT)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
            }
        }
        // With no URL extra, no page is loaded and the view stays empty.
        intent.extras?.getString(URL_EXTRA)?.let {
            mBinding.webView.loadUrl(it)
        }
        mBinding.webView.settings.setJavaScriptEnabled(true)
        mBinding.webView.settings.setDatabaseEnabled(true)
        mBinding.webView.settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        mBinding.webView.settings.setDomStorageEnabled(true);
        mBinding.layoutTitleView.ibBack.setOnClickListener {
            finish()
        }
        // With no title extra, the title view keeps its layout text.
        intent.extras?.getString(TITLE_EXTRA)?.let {
            mBinding.layoutTitleView.tvTitle.text = it
        }
    }
}
