package com.nornelia.adcontainer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornelia.adcontainer.listener.BannerOnLoadListener;
import com.nornelia.utils.StringUtils;

/**
 * Web view that renders ad markup.
 */
public class InterstitialView extends WebView {

    public InterstitialView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A tapped link opens outside the ad, as the library's other ads open their click URL.
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No activity takes the link: the ad stays as it is.
                }
                return true;
            }
        });
    }

    void loadMarkup(String markup) {
        loadDataWithBaseURL(null, StringUtils.preprocessAdContent(markup), "text/html", "UTF-8", null);
    }

    /**
     * Shows the cached markup of the status; a MISSED status fails.
     */
    public void load(CacheStatus status, BannerOnLoadListener listener) {
        if (status == CacheStatus.MISSED) {
            listener.onFailure(new Exception("No cached ad"));
            return;
        }
        loadMarkup(status.adm);
        listener.onSuccess();
    }
}
