package com.miriria.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.miriria.zhqz.LoginActivity;

public class SettingPreferences {
	private final String PREFS_NAME = "com.miriria";
	private final String UNAME = "userName";
	private final String TOKEN = "token";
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
	private Activity context;

	public SettingPreferences(Context context) {
		this.context = (Activity) context;
		shareData = context.getSharedPreferences(PREFS_NAME, 0);
	}

	public String getUNAME() {
		return shareData.getString(UNAME, "");
	}

	public void setUNAME(String uname) {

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

	public void setTOKEN(String count) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(TOKEN, count);
		editor.commit();
	}

	public String getSsfNo() {
		return shareData.getString(SsfNo, "");
	}

	public void setSsfNo(String count) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(SsfNo, count);
		editor.commit();
	}

	public String getPrfNo() {
		return shareData.getString(PrfNo, "");
	}

	public void setPrfNo(String count) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(PrfNo, count);
		editor.commit();
	}

	public String getIsAgentLogin() {
		return shareData.getString(isAgentLogin, "");
	}

	public void setIsAgentLogin(String count) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(isAgentLogin, count);
		editor.commit();
	}

	public String getCompanyName() {
		return shareData.getString(companyName, "");
	}

	public void setCompanyName(String count) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(companyName, count);
		editor.commit();
	}

	public String getContacts() {
		return shareData.getString(contacts, "");
	}

	public void setContacts(String count) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(contacts, count);
		editor.commit();
	}

	public String getMobilePhone() {
		return shareData.getString(mobilePhone, "");
	}

	public void setMobilePhone(String count) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(mobilePhone, count);
		editor.commit();
	}

	public String getTelephone() {
		return shareData.getString(telephone, "");
	}

	public void setTelephone(String count) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(telephone, count);
		editor.commit();
	}

	public String getCompanyType() {
		return shareData.getString(companyType, "");
	}

	public void setCompanyType(String count) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(companyType, count);
		editor.commit();
	}

	public String getAgentUserId() {
		return shareData.getString(agentUserId, "");
	}

	public void setAgentUserId(String count) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(agentUserId, count);
		editor.commit();
	}

	public String getAgentUserName() {
		return shareData.getString(agentUserName, "");
	}

	public void setAgentUserName(String count) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(agentUserName, count);
		editor.commit();
	}

	public String getAgentUserPwd() {
		return shareData.getString(agentUserPwd, "");
	}

	public void setAgentUserPwd(String count) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(agentUserPwd, count);
		editor.commit();
	}

	public void setApkLink(String count) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(apkLink, count);
		editor.commit();
	}

	public String getApkLink() {
		return shareData.getString(apkLink, "");
	}

	public void setVersionCode(String count) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(versionCode, count);
		editor.commit();
	}

	public String getVersionCode() {
		return shareData.getString(versionCode, "");
	}

	public void setVersionName(String count) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(versionName, count);
		editor.commit();
	}

	public String getVersionName() {
		return shareData.getString(versionName, "");
	}

	public void setDataList(String count) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(dataList, count);
		editor.commit();
	}

	public String getDataList() {
		return shareData.getString(dataList, "");
	}

	public String getReadPar() {
		return shareData.getString(ReadPar, "");
	}

	public void setReadPar(String count) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(ReadPar, count);
		editor.commit();
	}

	public String getTYPE_ACTIVITY() {
		return shareData.getString(TYPE_ACTIVITY, "");
	}

	public void setTYPE_ACTIVITY(String count) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(TYPE_ACTIVITY, count);
		editor.commit();
	}

	public String getPARMONEY() {
		return shareData.getString(PARMONEY, "");
	}

	public void setPARMONEY(String count) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(PARMONEY, count);
		editor.commit();
	}

	public String getPHONENUMBER() {
		return shareData.getString(PHONENUMBER, "");
	}

	public void setPHONENUMBER(String count) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(PHONENUMBER, count);
		editor.commit();
	}

	public String getMESSAGE_NUM() {
		return shareData.getString(MESSAGE_NUM, "");
	}

	public void setMESSAGE_NUM(String count) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(MESSAGE_NUM, count);
		editor.commit();
	}

	public String getORDERID() {
		return shareData.getString(ORDERID, "");
	}

	public void setORDERID_NUM(String count) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(ORDERID, count);
		editor.commit();
	}

	public String getORDERNO() {
		return shareData.getString(ORDERNO, "");
	}

	public void setORDERNO(String count) {

		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(ORDERNO, count);
		editor.commit();
	}

	public String getLABEL() {
		return shareData.getString(LABEL, "");
	}

	public void setLABEL(String label) {
		SharedPreferences.Editor editor = shareData.edit();
		editor.putString(LABEL, label);
		editor.commit();
	}

	public boolean checkIsLogin() {
		if (getTOKEN().equals("")) {
			Intent intent = new Intent(new Intent(context, LoginActivity.class));
			context.startActivityForResult(intent, USER_LOGIN);
			return false;
		} else {
			return true;
		}
	}
}
