/*
 * Gson model of the common server reply: a numeric ret code, where CurrentCall treats 0 as
 * success, and a msg text.
 */
package com.veltebex.vphone.model.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

	/**
	 * 结果代码
	 */
	@SerializedName("ret")
	public int returnCode;

	/**
	 * 错误信息
	 */
	@SerializedName("msg")
	public String message;

}
