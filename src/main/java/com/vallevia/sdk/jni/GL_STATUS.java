/*
 * Package-private two-state enum with no fields or methods.
 */
package com.vallevia.sdk.jni;

//GL View Status Enum
enum GL_STATUS
{
    /**
     * Whether the GLSurfaceView last got onPause or onResume, so the calls stay paired.
     */
    GLSTATUS_PAUSE,
    GLSTATUS_RESUME
}
