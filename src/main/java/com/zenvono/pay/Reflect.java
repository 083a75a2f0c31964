/*
 * classFrom turns a name into a Class. Both invoke methods pass a class (for instance calls, the
 * target's runtime class) to one helper, which looks up a public method by its exact parameter
 * types and calls it.
 */
package com.zenvono.pay;

import com.zenvono.pay.utils.LogUtil;

/**
 * Reflection helpers for reaching the SDK bundle's classes. A missing class or method, or a
 * failing call, is logged and gives null.
 */
class Reflect {

    private static final String TAG = "Reflect";

    static Class classFrom(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, "class not found: " + className);
            return null;
        }
    }

    static Object invokeStaticMethod(Class clazz, String methodName, Class[] paramsTypes, Object[] params) {
        // A null class gives null with no lookup, so a failed classFrom result can be passed
        // straight in.
        return clazz == null ? null : invoke(clazz, null, methodName, paramsTypes, params);
    }

    static Object invokeMethod(Object target, String methodName, Class[] paramsTypes, Object[] params) {
        // target must not be null, because getClass runs outside the try.
        return invoke(target.getClass(), target, methodName, paramsTypes, params);
    }

    private static Object invoke(Class clazz, Object target, String methodName, Class[] paramsTypes, Object[] params) {
        try {
            // An exception thrown by the called method itself arrives wrapped in
            // InvocationTargetException, and it is logged and turned into null like a failed
            // lookup.
            return clazz.getMethod(methodName, paramsTypes).invoke(target, params);
        } catch (Exception e) {
            LogUtil.e(TAG, "call of " + clazz.getName() + "." + methodName + " failed: " + e);
            return null;
        }
    }

}
