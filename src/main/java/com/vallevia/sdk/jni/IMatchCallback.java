package com.vallevia.sdk.jni;

/**
 * Reports mlndex with the dataset and marker names on a match.
 */
public interface IMatchCallback {
    /**
     * 判断识别是否成功
     */
    public void matchCallback(int mlndex,String dataName, String markerName);
}
