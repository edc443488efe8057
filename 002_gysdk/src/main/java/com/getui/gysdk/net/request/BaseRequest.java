/*
 * Empty abstract parent of the register, verify and SMS-verify request types.
 */
package com.getui.gysdk.net.request;

public abstract class BaseRequest {
}
