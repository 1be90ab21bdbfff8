/*
 * Gson model of a server reply whose data field holds a JSON array, read into an ArrayList of T
 * together with the ret code and msg.
 */
package com.veltebex.vphone.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListResponse<T> {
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

	/**
	 * 数据对象
	 */
	@SerializedName("data")
	public ArrayList<T> list;
	
}
