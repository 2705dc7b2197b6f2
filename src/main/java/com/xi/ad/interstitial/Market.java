/*
 * Lists the supported app stores, each with a display name and the package name of its store app.
 * checkMarket reports whether that package is installed. openMarket opens a link through a plain
 * ACTION_VIEW intent, except for NOOK, which first reads a redirect to extract a product id and
 * sends it in a store-specific intent.
 */
package com.xi.ad.interstitial;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum Market {
	
	NOOK("Nook", "com.bn.nook.shop") {
		@Override
		public void openMarket(final Context pContext, final WebView pView, final String pUrlString) {
			// If any step below fails, ean stays empty and the details intent is still sent with
			// that empty value.
			String ean = "";
			HttpURLConnection ucon = null;
			try {
                URL url = new URL(pUrlString);
                ucon = (HttpURLConnection) url.openConnection();
                // Redirects are not followed, so the Location header of the first response can be
                // read; this network call runs on the calling thread.
                ucon.setInstanceFollowRedirects(false);


            	URL secondURL = new URL(ucon.getHeaderField("Location"));
            	ean = getEanByUrl(secondURL);
            } catch (MalformedURLException e) {
            	Log.e(class_tag, "MalformedURLException in shouldOverrideUrlLoading()", e);
            } catch (IOException e) {
            	Log.e(class_tag, "IOException in shouldOverrideUrlLoading()", e);
            } finally {
            	if (ucon != null) {
            		ucon.disconnect();
            	}
            }
			
			Intent i = new Intent();
            i.setAction("com.bn.sdk.shop.details");
            i.putExtra("product_details_ean", ean);
            pContext.startActivity(i);
		}
		
		private String getEanByUrl(URL barnesandnobleURL) {
            // Takes "/e/" plus the word characters after it; a path segment "/e/9781234" yields
            // "9781234", and the first match wins.
            Pattern pattern = Pattern.compile("/e/\\w+");
            Matcher matcher = pattern.matcher(barnesandnobleURL.toString());
            String nookEan = "";
            if (matcher.find()) {
                nookEan = matcher.group().replace("/e/", "");
            } else {
            	Log.w(class_tag, "Nook ean is empty!");
            }
            return nookEan;
        }
	}, 
	AMAZON("amazon", "com.amazon.venezia"), 
	ANDROID("android", "com.android.vending");
	
	private static final String class_tag = Market.class.getSimpleName();
	
	private final String mName;
	private final String mPackageName;
	
	private Market(final String pName, final String pPackageName) {
		mName = pName;
		mPackageName = pPackageName;
	}
	
	public String getName() {
		return mName;
	}
	
	public boolean checkMarket(final Context pContext) {
		final PackageManager pm = pContext.getPackageManager();
		// Flag 0 asks for no extra package details; the loop is a linear scan that stops at the
		// first package with the same name.
		final List<PackageInfo> packges = pm.getInstalledPackages(0);
		boolean scripMarket = false;
		for (final PackageInfo packageInfo : packges) {
			if (mPackageName.equals(packageInfo.packageName)) {
				scripMarket = true;
				break;
			}
		}
		return scripMarket;
	}
	
	public void openMarket(final Context pContext, final WebView pView, final String pUrlString) {
		// The action string equals Intent.ACTION_VIEW, so any app registered for the link may
		// handle it.
		final Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(pUrlString));
		pContext.startActivity(viewIntent);
	}
}
