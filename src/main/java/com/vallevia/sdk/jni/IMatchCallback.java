package com.vallevia.sdk.jni;

/**
 * Reports the match index with the dataset and marker names on a match.
 */
public interface IMatchCallback {
    /**
     * 判断识别是否成功
     */
    public void matchCallback(int index,String dataName, String markerName);
}
