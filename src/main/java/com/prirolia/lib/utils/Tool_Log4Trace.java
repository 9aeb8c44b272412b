/*
 * Android logging helpers that write under one fixed tag and are all gated by a single static
 * switch. Also builds a string from an exception's stack frames and writes text to a file on
 * external storage.
 */
package com.prirolia.lib.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 统一TAG的日志工具，可通过setIsOpen开关输出
 */

public class Tool_Log4Trace {

	/**
	 * Read on every call. Setting it to false silences show and each showX method, including the
	 * logging inside outputToTxt's error paths.
	 */
	static boolean isOpen = true;
	public static void setIsOpen(boolean newIsOpen){
		isOpen = newIsOpen;
	}
	static final String CLASS_METHOD_LINE_FORMAT = "%s.%s()  Line:%d" ;
	public static final String MyTag="Prirolia";

	/**
	 * 打印调用位置及内容
	 */
	public static void show(Object e){

		if(isOpen){
			// Frame 3 is read as the method that called show. Putting another wrapper between the
			// caller and show would make the wrapper the reported frame.
			StackTraceElement st = Thread.currentThread().getStackTrace()[3];
			String head = "信息来自:" + String.format(CLASS_METHOD_LINE_FORMAT,
					st.getClassName(),
					st.getMethodName(),
					st.getLineNumber());
			showInformation(head);
			showInformation(String.valueOf(e));
			showInformation(" ");
		}
	}

	public static void showPrint(String m){if(isOpen){Log.v(MyTag, m);} }
	public static void showDebug(String m){	if(isOpen){Log.d(MyTag, m);}}
	public static void showInformation(String m){ if(isOpen){Log.i(MyTag, m);} }
	public static void showWarning(String m){	if(isOpen){Log.w(MyTag, m);} }
	public static void showError(String m){if(isOpen){Log.e(MyTag, m);}	}


	/**
	 * 将异常堆栈拼接为字符串
	 */
	public static String getExceptionAllInformation(Exception ex) {
		// Only the stack frames are joined, each as a tab, "at", the frame and CRLF. The
		// exception's message and its causes are not included.
		StringBuilder err = new StringBuilder();
		for( StackTraceElement s : ex.getStackTrace() ) {
			err.append("\tat ").append(s).append("\r\n");
		}
		return err.toString();
	}

	@SuppressLint("SdCardPath")
	public static boolean outputToTxt(String information){
		FileOutputStream out = null;
		File file = null;
		try {
			// FileOutputStream opens without append, so each call replaces the whole earlier
			// contents of the file.
			file = new File("/sdcard/log_output.txt");
			out = new FileOutputStream(file);
			out.write(information.getBytes("UTF-8"));
		} catch (Exception e) {
			// 生成log文件出错
			show(e);
			return false;
		} finally {
			// Errors from flush and close are only logged, so a write that succeeded still returns
			// true.
			if (out != null) {
				try {
					out.flush();
				} catch (IOException e) {
					show(e);
				}
				try {
					out.close();
				} catch (IOException e) {
					show(e);
				}
			}
		}
		return true;
	}
}
