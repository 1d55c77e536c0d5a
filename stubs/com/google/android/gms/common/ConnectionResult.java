/*
 * Stand-in for Google Play Services' ConnectionResult, which no served package holds: the outcome
 * of connecting a client, SUCCESS or an error code.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    /** The service the client needs (here: the platform location service) is missing. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
