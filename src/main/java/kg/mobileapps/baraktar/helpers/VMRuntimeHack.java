package kg.mobileapps.baraktar.helpers;

import java.lang.reflect.Method;

/**
 * Before Honeycomb, bitmap pixels lived outside the Java heap; these calls tell Dalvik's
 * VMRuntime about them, so that the heap limit counts them. Where VMRuntime lacks the methods
 * they do nothing.
 */
public final class VMRuntimeHack {

    private static final String TAG = VMRuntimeHack.class.getSimpleName();

    private VMRuntimeHack() {
    }

    public static boolean trackAlloc(long size) {
        return call("trackExternalAllocation", size);
    }

    public static boolean trackFree(long size) {
        return call("trackExternalFree", size);
    }

    /**
     * Looks VMRuntime up anew on every call; any failure, from a missing class to a throwing
     * method, is logged at debug level and gives false.
     */
    private static boolean call(String methodName, long size) {
        try {
            Class<?> runtimeClass = Class.forName("dalvik.system.VMRuntime");
            Object runtime = runtimeClass.getMethod("getRuntime").invoke(null);
            Method method = runtimeClass.getMethod(methodName, long.class);
            Object result = method.invoke(runtime, size);
            // A void or non-boolean result also counts as false.
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            Ln.d(TAG, "No " + methodName + ": " + e);
            return false;
        }
    }
}
