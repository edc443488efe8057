/*
 * Builds a runtime implementation of the SDK's TokenListener interface whose calls go to a
 * TokenCallbackHandler; CmccAuthnBridge reads both package-private fields.
 */
package com.getui.gysdk.umc;

import java.lang.reflect.Proxy;

public final class TokenListenerProxy {

    Class<?> tokenListenerClass;
    Object proxy;
    private TokenCallbackHandler handler;

    public TokenListenerProxy(UmcListener listener) throws ClassNotFoundException {

        // Throws ClassNotFoundException when the SDK interface is not present at run time.
        tokenListenerClass = Class.forName("com.cmic.sso.sdk.auth.TokenListener");

        handler = new TokenCallbackHandler(listener);
        proxy = Proxy.newProxyInstance(tokenListenerClass.getClassLoader(), new Class[]{tokenListenerClass}, handler);
    }
}
