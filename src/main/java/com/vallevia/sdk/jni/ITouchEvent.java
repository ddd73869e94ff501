/*
 * Touch callback contract: mediaTouched reports which dataset's media was hit, while the other
 * methods relay single- and multi-pointer down, move, up and cancel events.
 */
package com.vallevia.sdk.jni;

public interface ITouchEvent {

    /**
     * 开始触摸
     * @param imgIndex 图片序号
     * @param modelIndex 模型或视频序号
     */
    public void mediaTouched(int imgIndex, int modelIndex);

    public void singleTouchDown(TouchEventData touchEventData);

    public void multiTouchDown(TouchEventData touchEventData);

    public void touchMove(TouchEventData touchEventData, int pointerId);

    public void singleTouchUp();

    public void multiTouchUp(int pointerId);

    public void touchCancel(int pointerId);
}
