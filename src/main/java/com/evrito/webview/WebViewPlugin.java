/*
 * Opens WebViewActivity from the host Activity and hands it the requested URL as an intent extra.
 */
package com.evrito.webview;

import android.app.Activity;
import android.content.Intent;

public class WebViewPlugin
{
    private final Activity _context;
    private final String _gameObjectName;

    public WebViewPlugin(Activity context, String gameObjectName)
    {
        _context = context;
        _gameObjectName = gameObjectName;
    }

    @SuppressWarnings("unused")
    public void loadUrl(String url)
    {
        Intent intent = new Intent(_context, WebViewActivity.class);
        // The "url" key must match the extra name WebViewActivity reads from its starting intent.
        intent.putExtra("url", url);
        _context.startActivity(intent);
    }
}
