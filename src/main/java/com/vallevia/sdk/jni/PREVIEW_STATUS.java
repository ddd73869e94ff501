package com.vallevia.sdk.jni;

//System Preview Status Enum
enum PREVIEW_STATUS
{
    /**
     * Package-private like the other status enums; visible only in this package.
     */
    STATUS_STARTED,
    STATUS_STOPPED
}
