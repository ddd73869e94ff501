package com.vallevia.sdk.jni;

//Match Status of target
enum MATCHING_STATUS
{
    /**
     * Package-private, so only classes in this package can use it.
     */
    STATUS_STARTED,
    STATUS_STOPPED
}
