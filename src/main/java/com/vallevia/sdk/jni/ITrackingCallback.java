/*
 * Tracking-state callbacks that TrackingHandler forwards when the activity implements this
 * interface.
 */
package com.vallevia.sdk.jni;

public interface ITrackingCallback {

    public void tracking();

    //图片跟踪成功
    public void tracked(int modelIndex);

    public void lost(int picID);
}
