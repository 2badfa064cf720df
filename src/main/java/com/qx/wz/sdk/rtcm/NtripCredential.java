/*
 * Holds an NTRIP user name, password and expiry time set by the constructor; there are no setters,
 * so the values are read-only afterwards.
 */
package com.qx.wz.sdk.rtcm;

public final class NtripCredential {
    private String userName;
    private String password;
    private long   expireTime;


    /**
     * Leaves both strings null and expireTime 0.
     */
    public NtripCredential() {
    }

    public NtripCredential(String userName, String password, long expireTime){
        this.userName = userName;
        this.password = password;
        this.expireTime = expireTime;
    }

    public final String getUserName() {
        return userName;
    }

    public final String getPassword() {
        return password;
    }

    public final long getExpireTime() {
        return expireTime;
    }
}
