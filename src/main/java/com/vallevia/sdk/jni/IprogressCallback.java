/*
 * Load-progress callback; XMLHandler reports 20 once configuration parsing finishes.
 */
package com.vallevia.sdk.jni;

public interface IprogressCallback {
    public void loadProgress(int loadState);
}
