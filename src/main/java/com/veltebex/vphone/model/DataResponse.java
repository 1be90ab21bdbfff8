/*
 * Gson model wrapping a JSON data field of any type T.
 */
package com.veltebex.vphone.model;

import com.google.gson.annotations.SerializedName;

public class DataResponse<T> {
	/**
	 * 数据对象
	 */
	@SerializedName("data")
	public T data;
}
