/*
 * Static helpers that share state set up by init: the context used for toasts, resources and
 * package info, and a Handler on the main looper. init must therefore run before any of them is
 * used. The loading dialog sits in one static slot together with the activity that opened it, so
 * one screen cannot hide another screen's dialog. The rest are stateless conversions and system
 * queries.
 */
package com.prirolia.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.prirolia.lib.ui.dialog.DialogWithProgressLoading;

/**
 * App-wide helpers: toasts, the loading dialog, the main thread and a few conversions.
 */
public class Tool_Utlis {

	public static Context context;
	private static Handler handler;
	private static DialogWithProgressLoading loading;
	private static Activity loadingOwner;

	public static void init(Context _context) {
		// Callers usually pass the application context here, because this static field keeps it
		// alive for the whole process.
		context = _context;
		handler = new Handler(Looper.getMainLooper());
	}

	/** Runs on the main thread; callable from any thread. */
	public static void runOnUIThread(Runnable runnable) {
		// On the main thread the runnable runs at once, inside the call; from any other thread it
		// is queued and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}

	public static void runOnUIThread(Runnable runnable, long delayMillis) {
		// Always queued, even on the main thread, so the runnable runs no sooner than delayMillis
		// from now.
		handler.postDelayed(runnable, delayMillis);
	}

	public static void showToast(final String msg) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// Wrapped in runOnUIThread because a Toast must be shown from a looper thread;
				// this lets background callbacks call showToast directly.
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** One loading dialog at a time; a new one replaces the last. */
	public static void showLoading(Activity activity, String msg) {
		if (loading != null && loading.isShowing()) {
			// Any dialog still showing is dismissed before a new one is made, so at most one is on
			// screen.
			loading.dismiss();
		}
		// A finishing activity gets no dialog, because showing a window for it would fail; any
		// earlier dialog is already dismissed by this point.
		if (activity.isFinishing()) {
			return;
		}
		loading = new DialogWithProgressLoading(activity, msg);
		// Back cannot cancel the dialog; only hideLoading for the same activity or a newer
		// showLoading removes it.
		loading.setCancelable(false);
		loadingOwner = activity;
		loading.show();
	}

	/** Hides the loading dialog if that activity shows it. */
	public static void hideLoading(Activity activity) {
		// The activities are compared by identity, so a call from a screen that did not open the
		// dialog does nothing.
		if (loading != null && loadingOwner == activity) {
			if (loading.isShowing()) {
				loading.dismiss();
			}
			// The slot is cleared even when the dialog was already dismissed, so the next
			// showLoading starts fresh.
			loading = null;
			loadingOwner = null;
		}
	}

	public static String getResString(int res) {
		return context.getResources().getString(res);
	}

	public static String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static void hideInputWindow(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// True only when an active network exists, is connected and is Wi-Fi; with no network at
		// all it returns false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** WifiInfo's address is little-endian: the first byte is the lowest. */
	public static String intToIp(int ip) {
		// Example: 0x0100A8C0 gives 192.168.0.1. Masking each byte with 0xFF also keeps negative
		// ints correct despite the sign-extending shift.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/** Two bytes, high byte first. */
	public static byte[] int2byte(short value) {
		// Example: 8080 (0x1F90) gives {0x1F, 0x90}.
		return new byte[]{(byte) (value >> 8), (byte) value};
	}
}
