/*
 * Empty abstract base type that HttpManager extends; it declares no members of its own.
 */
package com.getui.gysdk.net;

public abstract class BaseRequest
{
}
