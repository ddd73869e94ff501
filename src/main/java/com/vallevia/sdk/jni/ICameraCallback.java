/*
 * Camera callback contract: preview start with frame size, pitch and orientation, per-frame bytes,
 * preview stop, and captured screen pixels.
 */
package com.vallevia.sdk.jni;

public interface ICameraCallback {
    /**
     * 判断摄像头是否开启成功
     */
    public void cameraPreviewStarted(int camera_width,int camera_height,int pitch,boolean isLandscape);

    public void cameraPreviewFrame(byte[] bytes,float localGPS);

    public void cameraPreviewStopped();

    public void screenCaptured(int screen_width, int screen_height, int[] pixels);
}
