/*
 * Gson model of one whitelist device entry. Every field is kept as a string, the device type
 * included.
 */
package com.veltebex.vphone.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * 白名单设备
 */
public class WhiteUserEntity {

	/**
	 * 设备类型
	 */
	@SerializedName("dev_type")
	public String devType;

	/**
	 * 设备名称
	 */
	@SerializedName("dev_name")
	public String devName;

	/**
	 * 设备voip账号
	 */
	@SerializedName("dev_voip_account")
	public String devVoipAccount;

	/**
	 * 社区编号
	 */
	@SerializedName("community_code")
	public String communityCode;
	
	/**
	 * 设备sn编号
	 */
	@SerializedName("dev_sn")
	public String devSn;

	
	/**
	 * Lists the fields in declaration order under their JSON key names, each value in single
	 * quotes. A null field prints as 'null', because StringBuffer appends null as that text.
	 */
	@Override
	public String toString() {
		StringBuffer str =  new StringBuffer();
		str.append("WhiteUserEntity{");
		str.append("dev_type='").append(this.devType).append('\'')
		.append(", dev_name='").append(this.devName).append('\'')
		.append(", dev_voip_account='").append(this.devVoipAccount).append('\'')
		.append(", community_code='").append(this.communityCode).append('\'')
		.append(", dev_sn='").append(this.devSn).append('\'');
		str.append('}');
		return str.toString();
	}
}
