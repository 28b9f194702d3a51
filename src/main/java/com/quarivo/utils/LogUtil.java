/*
 * Debug-only logging: every method returns at once unless IS_DEBUG, initialized from
 * LydConstants.IS_DEBUG_MODE, is true, and Log calls use the tag "LogUtil".
 */
package com.quarivo.utils;

import android.util.Log;

import com.quarivo.constants.LydConstants;

public class LogUtil {
	
	static boolean IS_DEBUG = LydConstants.IS_DEBUG_MODE ;
	
	static String TAG = "LogUtil" ;
	
	public final static void println(String msg){
		if( ! IS_DEBUG ){
			return;
		}
		System.out.println(msg);
	}
	
	public final static void d(String msg){
		if( ! IS_DEBUG ){
			return;
		}
		Log.d(TAG, msg);
	}
	
	public final static void e(String msg){
		if( ! IS_DEBUG ){
			return;
		}
		Log.e(TAG, msg);
	}

}
