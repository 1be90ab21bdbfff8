/*
 * Gson model of the device in a call, read from snake_case JSON keys, plus a bitmap that
 * CurrentCall fills after downloading captureImage.
 */
package com.veltebex.vphone.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

/**
 * Video data
 */
public class VideoDevice {
    @SerializedName("dev_sn")
    public String devSn; //机身SN

    @SerializedName("room_id")
    public String roomId;

    @SerializedName("room_code")
    public String roomCode;

    @SerializedName("dev_name")
    public String devName; //设备名

    @SerializedName("capture_image")
    public String captureImage; //抓拍的图片

    @SerializedName("bitmap")
    public Bitmap bitmap; // 对应的bitmap图片

    /**
     * Leaves out bitmap, so CurrentCall's repeat check compares devices by their text fields
     * alone. Null fields print as 'null'.
     */
    @Override
    public String toString() {
        return "VideoDevice{" +
                "dev_sn='" + devSn + '\'' +
                ", room_id='" + roomId + '\'' +
                ", room_code='" + roomCode + '\'' +
                ", dev_name='" + devName + '\'' +
                ", capture_image='" + captureImage + '\'' +
                '}';
    }
}
