/*
 * Package-private enum of animation and movie playback states, plus a STATUS_NULL member.
 */
package com.vallevia.sdk.jni;

//System Media Events Enum
enum MEDIA_STATUS
{
    STATUS_ANIMATION_START,
    STATUS_ANIMATION_RESUME,
    STATUS_ANIMATION_PAUSE,
    STATUS_ANIMATION_STOP,
    STATUS_MOVIE_START,
    STATUS_MOVIE_RESUME,
    STATUS_MOVIE_PAUSE,
    STATUS_MOVIE_STOP,
    STATUS_NULL
}
