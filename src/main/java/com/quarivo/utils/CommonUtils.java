/*
 * Static helpers for the app's WebViews, toasts, soft keyboard, request signing, timestamps, emoji
 * stripping and Wi-Fi checks. The two configure methods give Tencent X5 and system WebViews
 * matching settings, and uninstallWebView tears down either kind. Toasts and the app-name lookup
 * use the application context from QuariVoApplication.me(), so they work without an Activity. Most
 * methods catch and print their own exceptions, so callers get a quiet no-op or a fallback value
 * instead of a crash.
 */
package com.quarivo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.quarivo.BuildConfig;
import com.quarivo.QuariVoApplication;
import com.quarivo.utils.md5.Md5Signer;

import java.util.Calendar;

public class CommonUtils {

    /**
     * Accepts a plain View so that both X5 and system WebViews can be passed. The view is removed
     * from its parent before its cache is cleared and it is destroyed. A view with no parent
     * returns early and is left undestroyed.
     */
    public static void uninstallWebView(View webView){
		if(webView == null){
			return;
		}
		try{
	    	if(webView.getParent() == null)
	    		return;
	    	((ViewGroup)webView.getParent()).removeView(webView);
	    	if(webView instanceof WebView){
				((WebView)webView).clearCache(true);
	        	((WebView)webView).destroy();
			}
			if(webView instanceof android.webkit.WebView){
				((android.webkit.WebView)webView).clearCache(true);
				((android.webkit.WebView)webView).destroy();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    } 

	/**
	 * X5 setup: JavaScript and script-opened windows on, zoom off, and no HTTP cache, so every
	 * load goes to the network. File access is allowed, but not from file URLs. Text zoom is fixed
	 * at 100, so system font scaling does not resize pages.
	 */
	public static void configureWebView(WebView webView) {
		if(webView == null)
			return;
		WebSettings ws = webView.getSettings();

		//支持JavaScript
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		//启用地理定位
		ws.setGeolocationEnabled(true);
        ws.setDisplayZoomControls(false);
		ws.setSupportZoom(false);// 不支持放大缩小
		ws.setDatabaseEnabled(true);
		// 不使用缓存
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

		ws.setPluginState(WebSettings.PluginState.ON);// 这个是启用flash
		ws.setPluginsEnabled(true);
        ws.setSupportMultipleWindows(true);
		ws.setAllowContentAccess(true);
		ws.setAllowFileAccess(true);
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setTextZoom(100);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 以兼容模式加载混合内容
			ws.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		ws.setLoadsImagesAutomatically(true);
	}


	/**
	 * Mirrors configureWebView for the system WebView, without setPluginsEnabled, and also ties
	 * remote content debugging to BuildConfig.DEBUG.
	 */
	public static void configureNativeWebView(android.webkit.WebView webView) {
		if(webView == null)
			return;
		android.webkit.WebSettings ws = webView.getSettings();

		//支持JavaScript
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		//启用地理定位
		ws.setGeolocationEnabled(true);
		ws.setDisplayZoomControls(false);
		ws.setSupportZoom(false);// 不支持放大缩小
		ws.setDatabaseEnabled(true);
		ws.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

		ws.setPluginState(android.webkit.WebSettings.PluginState.ON);// 这个是启用flash
		ws.setSupportMultipleWindows(true);
		ws.setAllowContentAccess(true);
		ws.setAllowFileAccess(true);
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setTextZoom(100);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ws.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This call is static, so it switches debugging for every system WebView in the
            // process, not only this one.
            android.webkit.WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
		ws.setLoadsImagesAutomatically(true);
	}
	
	/**
	 * Returns the view's own drawing-cache bitmap rather than a new one, and leaves the cache
	 * enabled afterwards.
	 */
	public static Bitmap cropImage(View view){
		view.setDrawingCacheEnabled(true);  
		view.buildDrawingCache();  
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	public static void toast(String msg){
		if(msg == null)
			return;
		try{
			// The application context lets a toast show without an Activity. Throwable is caught
			// because showing a toast from a thread without a Looper fails at runtime.
			Toast.makeText(QuariVoApplication.me(),msg, Toast.LENGTH_LONG).show();
		}catch (Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Strings go to makeMd5SignWords, and everything else, null included, goes to makeMd5Sign;
	 * both get the same "key" argument.
	 */
	public static String sign(Object val){
		if(val instanceof String)
			return Md5Signer.makeMd5SignWords("key",val.toString());
		return Md5Signer.makeMd5Sign("key",val);
	}

	public static String getAppName() {
		try {
			Context context = QuariVoApplication.me();
			// Resolves this package's label resource. If that fails, for example when labelRes is
			// 0, the method falls back to "app".
			return context.getResources().getString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes);
		}catch (Exception e){
			e.printStackTrace();
		}
		return "app";
	}

	public static void openKeyboard(final Activity activity, final EditText mEditText) {
		try{
			// Focus must be taken before showSoftInput, which acts on the focused view; the window
			// mode also asks for the keyboard to be shown.
			mEditText.setFocusable(true);
			mEditText.setFocusableInTouchMode(true);
			mEditText.requestFocus();
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null)
				imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	public static void closeKeyboard(final Activity activity) {
		try{
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm == null)
				return;
			View view = activity.getCurrentFocus();
			if( view == null ){
				view = new View(activity);
			}
			imm. hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch (Exception e){
			e.printStackTrace();
		}

		// Kept in its own try so that the window's soft-input mode is set to hidden even if the
		// hide request above fails.
		try {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void closeKeyboard(final View view) {
		if( view == null )
			return;
		try{
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm == null)
				return;

			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static boolean isWebview502BadGateway(String body){
		if(body != null) {
			// The match is case-insensitive, and the three parts may appear anywhere and in any
			// order, so "Gateway 502 Bad" also returns true.
			body = body.toLowerCase();
			if (body.contains("502") && body.contains("bad") && body.contains("gateway")) {
				return true;
			}
		}
		return false;
	}

	public static String buildDatenowSerial(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int ms = calendar.get(Calendar.MILLISECOND);
		
		// Fields are zero-padded to two digits only. Month 3 becomes "03" and a millisecond value
		// of 7 becomes "07", but 123 stays "123", so the result is 16 or 17 characters long.
		return fixTwo(year) + fixTwo(month) + fixTwo(day) + fixTwo(hour) 
		+ fixTwo(minute) + fixTwo(second) + fixTwo(ms);
	}

	private static String fixTwo(int val){
		if(val >= 0 && val < 10)
			return "0" + val;
		return "" + val;
	}

	//去表情
	public static String cleanEmoji(String text,String insert){
		if(text == null || text.length() == 0)
			return text;
    	// The class covers the surrogate-pair range U+10000 to U+10FFFF plus lone surrogates.
    	// Every supplementary-plane character, not only emoji, is replaced by insert, while emoji
    	// in the basic plane are kept. insert is a replaceAll replacement, so "$" and "\" in it
    	// are treated specially.
    	return text.replaceAll("[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]", insert);
    }

	public static boolean isWifi(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// No active network, a null service or any exception all yield false.
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
