/*
 * Implements every Listeners.EventListener callback as an empty method, so a subclass overrides
 * only the events it needs. VphoneFacade.setDefaultListener takes this type.
 */
package com.veltebex.vphone.api;

import com.veltebex.vphone.model.VideoDevice;

/**
 * {@link Listeners.EventListener}的空实现
 */

public class DefaultEventListener implements Listeners.EventListener {

    @Override
    public void onFailure(int code, String errorMsg) {
    }

    @Override
    public void onDeviceReady(VideoDevice device) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCode(int code) {
    }

    @Override
    public void onCommand(int code, String message) {
    }
}
