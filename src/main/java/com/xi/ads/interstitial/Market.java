package com.xi.ads.interstitial;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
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

/**
 * App store that a click opens. The activity's "market" extra must hold the constant name, not
 * getName().
 */
public enum Market
{
	/**
	 * Market available on NOOK devices only.
	 */
	NOOK("Nook", "com.bn.nook.shop") {
		
		@Override
		public void openMarket(Context context, WebView webView, String baseUrl) {
			String eanUrl = new String("");
			HttpURLConnection connection = null;
			try
			{
				connection = (HttpURLConnection)new URL(baseUrl).openConnection();
				// Redirects are not followed so the first response's Location header can be read.
				// If the header is absent, new URL(null) throws MalformedURLException, caught
				// below, and the EAN stays "".
				connection.setInstanceFollowRedirects(false);
				eanUrl = this.getEanByUrl(new URL(connection.getHeaderField("Location")));
			}
			catch(MalformedURLException e)
			{
				Log.e(class_tag, "MalformedURLException in shouldOverrideUrlLoading()", e);
			}
			catch(IOException ioException)
			{
				Log.e(class_tag, "IOException in shouldOverrideUrlLoading()", ioException);
			}
			finally
			{
				if(connection != null)
				{
					connection.disconnect();
				}
			}
			// The details intent starts even when the lookup failed, carrying "".
			Intent intent = new Intent();
			intent.setAction("com.bn.sdk.shop.details");
			intent.putExtra("product_details_ean", eanUrl);
			context.startActivity(intent);
		}
		
		/**
		 * Gets the nook ean from the specified url.
		 * @param url is a <code>URL</code> value
		 * @return a <code>String</code> value
		 */
		private String getEanByUrl(URL url)
		{
			String urlPathRegex = "/e/\\w+";
			Pattern urlPathPattern = Pattern.compile(urlPathRegex);

			String urlPath = url.toString();
			Matcher urlPathMatcher = urlPathPattern.matcher(urlPath);

			boolean matchFound = urlPathMatcher.find();
			String ean = "";
			if(matchFound==true)
			{
				String groupStr = urlPathMatcher.group();
				ean = groupStr.replace("/e/", "");
			}
			else
			{
				Log.w(class_tag, "Nook ean is empty!");
			}
			
			return ean;
		}
	},
	/**
	 * Amazon's market.
	 */
	AMAZON("amazon", "com.amazon.venezia"),
	/**
	 * Android's store.
	 */
	ANDROID("android", "com.android.vending");
	
	private static final String class_tag = Market.class.getSimpleName();
	private final String mName;
	private final String mPackageName;

	/**
	 * Default constructor.
	 * 
	 * @param name is a <code>String</code> value
	 * @param packageName is the market's package name
	 */
	Market(final String name, final String packageName)
	{
		this.mName = name;
		this.mPackageName = packageName;
	}
	
	/**
	 * Gets the market's name.
	 * @return a <code>String</code> value
	 */
	public String getName()
	{
		return this.mName;
	}
	
	/**
	 * Checks if the market exists on device.
	 * @param context is a <code>Context</code> value
	 * @return a <code>boolean</code> value
	 */
	public boolean checkMarket(Context context)
	{
		// Flag 0 asks for no extra package details; only names are compared.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for(PackageInfo info : packages)
		{
			if(this.mPackageName.equals(info.packageName))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Opens the market at specified url.
	 * @param context is a <code>Context</code> value
	 * @param baseUrl is a <code>String</code> value
	 */
	public void openMarket(Context context, WebView webView, String baseUrl)
	{
		// AMAZON and ANDROID use this; only NOOK overrides it.
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl));
		context.startActivity(marketIntent);
	}
}
