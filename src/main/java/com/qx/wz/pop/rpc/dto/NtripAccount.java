package com.qx.wz.pop.rpc.dto;

import java.io.Serializable;

/**
 * Ntrip 账号: 用户名、密码、到期时间与接入凭证 dsk/dss
 */
public class NtripAccount implements Serializable {
    private long id;
    private String name;
    private String password;
    private long expireTime;
    private boolean toExpire;
    private String dsk;
    private String dss;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isToExpire() {
        return toExpire;
    }

    public void setToExpire(boolean toExpire) {
        this.toExpire = toExpire;
    }

    public String getDsk() {
        return dsk;
    }

    public void setDsk(String dsk) {
        this.dsk = dsk;
    }

    public String getDss() {
        return dss;
    }

    public void setDss(String dss) {
        this.dss = dss;
    }
}
