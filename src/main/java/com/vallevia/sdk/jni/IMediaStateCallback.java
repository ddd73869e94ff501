/*
 * Receiver for playback state changes: movie start, resume, pause and stop keyed by marker index,
 * and the same four animation states keyed by marker and media index.
 */
package com.vallevia.sdk.jni;

public interface IMediaStateCallback {

    void movieStartState(int markerIndex);

    void movieResumeState(int markerIndex);

    void moviePauseState(int markerIndex);

    void movieStopState(int markerIndex);

    void animationStartState(int markerIndex,int mediaIndex);

    void animationResumeState(int markerIndex,int mediaIndex);

    void animationPauseState(int markerIndex, int mediaIndex);

    void animationStopState(int markerIndex, int mediaIndex);
}
