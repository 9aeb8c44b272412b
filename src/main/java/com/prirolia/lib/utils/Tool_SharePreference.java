/*
 * Static key-value store for user and app data, backed by the default SharedPreferences of the
 * context given to init. Each key string has a matching getter and setter that route through the
 * private spSave and spLoad helpers. init must run before any getter or setter, because every call
 * hands the static context to PreferenceManager.
 */
package com.prirolia.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Tool_SharePreference
{
	/**
	 * Holds whatever context init receives for the rest of the process, and stays null until init
	 * runs.
	 */
	public static Context context;
	public static void init(Context _context)
	{
		context = _context;
	}

	/**用户CO*/
	private static String CO = "CO =";
	public static String getCO(){
		return spLoadString(context, CO);
	}
	public static void setCO(String temp){
		spSaveString(context, CO,temp);
	}

	/**用户名字*/
	private static String USERNAME = "USERNAME";
	public static String getUserName() {
		return spLoadString(context,USERNAME);
	}
	public static void setUserName(String userName) {
		spSaveString(context,USERNAME, userName);
	}

	private static String USERID= "USERID";
	public static String getUserId() {
		return spLoadString(context,USERID);
	}
	public static void setUserId(String userId) {
		spSaveString(context,USERID, userId);
	}
	/**邮箱*/
	private static String EMAIL= "EMAIL";
	public static String getEmail() {
		return spLoadString(context,EMAIL);
	}
	public static void setEmail(String email) {
		spSaveString(context,EMAIL, email);
	}

	/**号码*/
	private static String PHONE= "PHONE";
	public static String getPhone() {
		return spLoadString(context,PHONE);
	}
	public static void setPhone(String phone) {
		spSaveString(context,PHONE, phone);
	}

	/**密码*/
	private static String PASSWORD = "PASSWORD";
	public static String getPassWord() {
		return spLoadString(context,PASSWORD);
	}
	public static void setPassWord(String password) {
		spSaveString(context,PASSWORD, password);
	}

	/**是否记住密码*/
	private static String ISREMEMBER = "ISREMEMBER";
	/**
	 * Reads false when the key was never saved.
	 */
	public static boolean isRemember() {
		return spLoadBoolean(context, ISREMEMBER);
	}
	public static void setRemember(Boolean isRemember) {
		spSaveBoolean(context, ISREMEMBER, isRemember);
	}

	private static String ISLOGIN= "ISLOGIN";
	public static boolean isLogin() {
		return spLoadBoolean(context,ISLOGIN);
	}
	public static void setLogin(Boolean isLogin) {
		spSaveBoolean(context,ISLOGIN, isLogin);
	}

	private static String USERINFOS= "USERINFOS";
	public static void setUserInfos(String userinfos) {
		spSaveString(context,USERINFOS, userinfos);
	}
	public static String getUserInfos() {
		return spLoadString(context, USERINFOS);
	}

	private static String ROOMSDATA= "ROOMSDATA";
	public static void setRoomData(String roomsdata) {
		spSaveString(context,ROOMSDATA, roomsdata);
	}
	public static String getRoomData() {
		return spLoadString(context,ROOMSDATA);
	}

	private static String GATEWAYDATA= "GATEWAYDATA";
	public static void setGateWayData(String gatewaysdata) {
		spSaveString(context,GATEWAYDATA, gatewaysdata);
	}
	public static String getGateWayData() {
		return spLoadString(context,GATEWAYDATA);
	}

	private static void spSaveString(Context cont,String KEY, String value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cont);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY, value);
		// commit writes synchronously and blocks until the write ends, and its boolean result is
		// ignored.
		editor.commit();
	}
	private static String spLoadString(Context cont,String KEY){
		// A missing key reads back as the empty string.
		return spLoadString(cont,KEY,"");
	}
	private static String spLoadString(Context cont,String KEY, String defaultValue){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cont);
		return sp.getString(KEY, defaultValue);
	}

	/**
	 * value is unboxed for putBoolean, so passing a null Boolean throws NullPointerException.
	 */
	private static void spSaveBoolean(Context cont,String KEY, Boolean value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cont);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY, value);
		editor.commit();
	}
	private static boolean spLoadBoolean(Context cont,String KEY){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cont);
		return sp.getBoolean(KEY, false);
	}
}
