/*
 * Reads and writes app settings and login data in one private SharedPreferences file named by
 * PREFS_NAME. Every getter returns an empty string when its key is absent. Every setter writes one
 * key and commits it synchronously. checkIsLogin treats an empty token as logged out and starts
 * LoginActivity for a result with the USER_LOGIN request code. The constructor casts its Context
 * to Activity, so it must be given an Activity.
 */
package com.miriria.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.miriria.zhqz.LoginActivity;

public class SettingPreferences {
	/**
	 * Every instance uses this one file name, so all callers see the same stored values.
	 */
	private final String PREFS_NAME = "com.miriria";
	/**
	 * Each constant below is the key under which one setting is stored. If a key string changes,
	 * values saved under the old key are no longer found.
	 */
	private final String UNAME = "userName";
	private final String TOKEN = "token";
	/**
	 * Request code that checkIsLogin passes to startActivityForResult; the calling activity
	 * receives it in onActivityResult.
	 */
	public final static int USER_LOGIN = 11;
	private final String SsfNo = "ssfNo";
	private final String PrfNo = "prfNo";
	private final String apkLink = "apkLink";
	private final String versionCode = "versionCode";
	private final String versionName = "versionName";
	private final String ReadPar = "readPar";
	private final String PARMONEY = "parmoney";
	private final String TYPE_ACTIVITY = "type_activity";
	private final String MESSAGE_NUM = "messageNum";
	private final String PHONENUMBER = "phone";
	private final String photoUrl = "photoUrl";
	private final String ORDERID = "orderId";
	private final String ORDERNO = "orderNo";
	private final String LABEL = "LABEL";
	private final String dataList = "dataList";
	private final String isAgentLogin = "isAgentLogin";
	private final String companyName = "companyName";
	private final String contacts = "contacts";
	private final String mobilePhone = "mobilePhone";
	private final String telephone = "telephone";
	private final String companyType = "companyType";
	private final String agentUserId = "agentUserId";
	private final String agentUserName = "agentUserName";
	private final String agentUserPwd = "agentUserPwd";

	private SharedPreferences shareData;
	/**
	 * Kept as an Activity because checkIsLogin needs startActivityForResult.
	 */
	private Activity context;

	public SettingPreferences(Context context) {
		// Throws ClassCastException for a non-Activity context, such as the application context.
		this.context = (Activity) context;
		shareData = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getUNAME() {
		// An absent key yields "", so callers cannot tell an unset value from one saved as empty.
		return shareData.getString(UNAME, "");
	}

	public void setUNAME(String uname) {

		// commit writes on the calling thread, and its boolean result is ignored. Every setter
		// follows the same pattern.
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(UNAME, uname);
		editor.commit();
	}

	public String getPhotoUrl() {
		return shareData.getString(photoUrl, "");
	}

	public void setPhotoUrl(String photo) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(photoUrl, photo);
		editor.commit();
	}

	public String getTOKEN() {
		return shareData.getString(TOKEN, "");
	}

	public void setTOKEN(String value) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(TOKEN, value);
		editor.commit();
	}

	public String getSsfNo() {
		return shareData.getString(SsfNo, "");
	}

	public void setSsfNo(String value) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(SsfNo, value);
		editor.commit();
	}

	public String getPrfNo() {
		return shareData.getString(PrfNo, "");
	}

	public void setPrfNo(String value) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(PrfNo, value);
		editor.commit();
	}

	/**
	 * The agent login flag is stored as a string, not a boolean, and is read back with the same ""
	 * default.
	 */
	public String getIsAgentLogin() {
		return shareData.getString(isAgentLogin, "");
	}

	public void setIsAgentLogin(String value) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(isAgentLogin, value);
		editor.commit();
	}

	public String getCompanyName() {
		return shareData.getString(companyName, "");
	}

	public void setCompanyName(String value) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(companyName, value);
		editor.commit();
	}

	public String getContacts() {
		return shareData.getString(contacts, "");
	}

	public void setContacts(String value) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(contacts, value);
		editor.commit();
	}

	public String getMobilePhone() {
		return shareData.getString(mobilePhone, "");
	}

	public void setMobilePhone(String value) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(mobilePhone, value);
		editor.commit();
	}

	public String getTelephone() {
		return shareData.getString(telephone, "");
	}

	public void setTelephone(String value) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(telephone, value);
		editor.commit();
	}

	public String getCompanyType() {
		return shareData.getString(companyType, "");
	}

	public void setCompanyType(String value) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(companyType, value);
		editor.commit();
	}

	/**
	 * Returns "" until an agent id is saved; the list fragment sends this value as userId.
	 */
	public String getAgentUserId() {
		return shareData.getString(agentUserId, "");
	}

	public void setAgentUserId(String value) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(agentUserId, value);
		editor.commit();
	}

	public String getAgentUserName() {
		return shareData.getString(agentUserName, "");
	}

	public void setAgentUserName(String value) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(agentUserName, value);
		editor.commit();
	}

	public String getAgentUserPwd() {
		return shareData.getString(agentUserPwd, "");
	}

	public void setAgentUserPwd(String value) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(agentUserPwd, value);
		editor.commit();
	}

	/**
	 * The update data (apk link, version code and version name) is also stored as plain strings.
	 */
	public void setApkLink(String value) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(apkLink, value);
		editor.commit();
	}

	public String getApkLink() {
		return shareData.getString(apkLink, "");
	}

	public void setVersionCode(String value) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(versionCode, value);
		editor.commit();
	}

	public String getVersionCode() {
		return shareData.getString(versionCode, "");
	}

	public void setVersionName(String value) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(versionName, value);
		editor.commit();
	}

	public String getVersionName() {
		return shareData.getString(versionName, "");
	}

	/**
	 * dataList is stored as a single string; any list structure inside it is left to the caller.
	 */
	public void setDataList(String value) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(dataList, value);
		editor.commit();
	}

	public String getDataList() {
		return shareData.getString(dataList, "");
	}

	public String getReadPar() {
		return shareData.getString(ReadPar, "");
	}

	public void setReadPar(String value) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(ReadPar, value);
		editor.commit();
	}

	public String getTYPE_ACTIVITY() {
		return shareData.getString(TYPE_ACTIVITY, "");
	}

	public void setTYPE_ACTIVITY(String value) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(TYPE_ACTIVITY, value);
		editor.commit();
	}

	public String getPARMONEY() {
		return shareData.getString(PARMONEY, "");
	}

	public void setPARMONEY(String value) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(PARMONEY, value);
		editor.commit();
	}

	public String getPHONENUMBER() {
		return shareData.getString(PHONENUMBER, "");
	}

	public void setPHONENUMBER(String value) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(PHONENUMBER, value);
		editor.commit();
	}

	public String getMESSAGE_NUM() {
		return shareData.getString(MESSAGE_NUM, "");
	}

	public void setMESSAGE_NUM(String value) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(MESSAGE_NUM, value);
		editor.commit();
	}

	public String getORDERID() {
		return shareData.getString(ORDERID, "");
	}

	/**
	 * Writes the same ORDERID key that getORDERID reads, even though the method name differs.
	 */
	public void setORDERID_NUM(String value) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(ORDERID, value);
		editor.commit();
	}

	public String getORDERNO() {
		return shareData.getString(ORDERNO, "");
	}

	public void setORDERNO(String value) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(ORDERNO, value);
		editor.commit();
	}

	/**
	 * A single LABEL key, separate from the per-state labels that the list fragment keeps in
	 * MyApplication.
	 */
	public String getLABEL() {
		return shareData.getString(LABEL, "");
	}

	public void setLABEL(String label) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(LABEL, label);
		editor.commit();
	}

	/**
	 * Only the token is checked. An empty token starts LoginActivity for a result and returns
	 * false; any non-empty token returns true with no further check.
	 */
	public boolean checkIsLogin() {
		if (getTOKEN().equals("")) {
			Intent intent = new Intent(context, LoginActivity.class);
			// Starting the login screen for a result lets the calling activity learn, through
			// USER_LOGIN, when it finishes.
			context.startActivityForResult(intent, USER_LOGIN);
			return false;
		} else {
			return true;
		}
	}
}
