/*
 * Holds the application Context set by init. handleError logs the message and the throwable, joins
 * them into one line, and shows that line as a toast through a main-looper Handler once init has
 * run.
 */
package com.cyrenex.android.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 错误处理器，可以进行错误提示，或者记录日志信息<br>
 * 
 */
public final class ErrorHandler {
	private static String LOG_TAG = "POP_ERROR";
	
	/** 
	 * 作用上下文
	 */
	private static Context context;
	
	/**
	 *  初始化错误处理器，持有Context用于提示错误
	 */
	public synchronized static void init(Context inContext){
		// Keeps the application context rather than the one passed in, so the static field does
		// not hold an Activity.
		context = inContext.getApplicationContext();
	}

	
	/**
	 * 进行错误处理
	 * @param msg 用户提示
	 * @param ex 异常信息
	 */
	public static void handleError(String msg, Throwable ex) {
		if(msg != null){
			Ulog.w(LOG_TAG, msg);
		}else{
			// A null message becomes "Error", so a throwable whose message is "x" gives "Error:x".
			msg = "Error";
		}
		if(ex != null){
			Ulog.w(LOG_TAG, ex);
			msg += ":" + ex.getMessage();
		}
		// Before init, errors are only logged and no toast is shown.
		if (context != null) {
			ToastUtils.showToast(context, msg, new Handler(Looper.getMainLooper()));
		}
	}
	
	/**
	 * 进行错误处理
	 * @param msg 用户提示
	 */
	public static void handleError(String msg) {
		handleError(msg, null);
	}
}
