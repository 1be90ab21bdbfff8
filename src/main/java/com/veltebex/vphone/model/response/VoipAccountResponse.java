/*
 * Gson model of the reply that carries a VoIP account and password, along with the ret code and
 * msg.
 */
package com.veltebex.vphone.model.response;

import com.google.gson.annotations.SerializedName;

public class VoipAccountResponse {

	/**
	 * 结果字符串
	 */
	@SerializedName("msg")
	public String message;

	/**
	 * voip账号
	 */
	@SerializedName("voip_account")
	public String voipAccount;

	/**
	 * voip密码
	 */
	@SerializedName("voip_pwd")
	public String voipPwd;
	/**
	 * 结果代码
	 */
	@SerializedName("ret")
	public int returnCode;
	
	
	/**
	 * Writes all four fields in the order msg, voip_account, voip_pwd, ret, using the JSON key
	 * names; null fields appear as null.
	 */
	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append('{');
		strBuf.append("msg='").append(this.message);
		strBuf.append("', voip_account='").append(this.voipAccount);
		strBuf.append("', voip_pwd='").append(this.voipPwd);
		strBuf.append("', ret=").append(this.returnCode);
		strBuf.append('}');
		return strBuf.toString();
	}
	
}
