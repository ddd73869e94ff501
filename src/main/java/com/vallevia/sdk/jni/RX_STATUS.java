package com.vallevia.sdk.jni;

//SDK Status Enum
enum RX_STATUS
{
    STATUS_STARTED,
    STATUS_RESUME,
    STATUS_PAUSE,
    STATUS_STOPPED,
    STATUS_DESTROYED
}
