/*
 * Empty marker interface declaring no methods, so implementers owe nothing.
 */
package com.vallevia.sdk.jni;

public interface IARSDKCallback {

}
