/*
 * Drives a carrier authentication SDK wholly through reflection, with no compile-time reference to
 * its types. getInstance must run first: it stores the application context and loads and caches
 * the SDK helper class and its singleton in static fields. preLogin and requestToken then look up
 * SDK methods by name on that class and invoke them on the cached helper. Each wraps the caller's
 * UmcListener in a TokenListenerProxy so the SDK's callback reaches it through
 * TokenCallbackHandler.
 */
package com.getui.gysdk.umc;

import android.content.Context;

import com.getui.gysdk.core.EventReporter;
import com.getui.gysdk.util.MetaDataUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class CmccAuthnBridge {

    private static CmccAuthnBridge instance = new CmccAuthnBridge();
    /**
     * Set only while null, so later getInstance calls with another context never replace the
     * cached class or helper.
     */
    private static Class authnHelperClass;
    private static Object authnHelper;
    /**
     * Overwritten with the application context on every getInstance call; requestToken reads
     * manifest metadata through it.
     */
    public static Context context;

    public static CmccAuthnBridge getInstance(Context context) {
        CmccAuthnBridge.context = context.getApplicationContext();
        if (instance == null) {
            instance = new CmccAuthnBridge();
        }

        if (authnHelperClass == null) {
            try {
                authnHelperClass = Class.forName("com.cmic.sso.sdk.auth.AuthnHelper");
            } catch (Exception e) {
                // sneakyThrow lets the checked exception escape without a throws clause; the
                // leading throw tells the compiler this path ends here.
                throw sneakyThrow(e);
            }
        }

        if (authnHelper == null) {
            try {
                Method method = authnHelperClass.getMethod("getInstance", Context.class);
                // The helper is created with the caller's context, not the application context
                // stored above.
                authnHelper = method.invoke(authnHelperClass, context);
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
        }

        return instance;
    }

    /**
     * Requires a prior getInstance call, since authnHelperClass and authnHelper are used here
     * without a null check.
     */
    public static void preLogin(String appId, String appKey, UmcListener listener)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        TokenListenerProxy tokenListenerProxy = new TokenListenerProxy(listener);
        // The parameter types must match the SDK method exactly, including the TokenListener
        // interface loaded by the proxy, or getMethod throws NoSuchMethodException.
        Method preloginMethod = authnHelperClass.getMethod(
                "umcLoginPre",
                String.class,
                String.class,
                tokenListenerProxy.tokenListenerClass
        );
        preloginMethod.invoke(authnHelper, appId, appKey, tokenListenerProxy.proxy);
    }

    public static void requestToken(String loginType, UmcListener listener) throws
            ClassNotFoundException,
            IllegalAccessException,
            NoSuchMethodException,
            InvocationTargetException {
        EventReporter.report("11010");
        // The key and secret come from manifest metadata; the first character of the key value is
        // dropped before it is passed on.
        String umcKey = MetaDataUtils.getString(CmccAuthnBridge.context, "GY_UMCKEY").substring(1);
        String umcSecret = MetaDataUtils.getString(CmccAuthnBridge.context, "GY_UMCSECRET");
        TokenListenerProxy tokenListenerProxy = new TokenListenerProxy(listener);
        Method method = authnHelperClass.getMethod(
                "getTokenExp",
                String.class,
                String.class,
                String.class,
                tokenListenerProxy.tokenListenerClass
        );
        method.invoke(authnHelper, umcKey, umcSecret, loginType, tokenListenerProxy.proxy);
    }

    /* Rethrows the original throwable unchanged, without wrapping it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
