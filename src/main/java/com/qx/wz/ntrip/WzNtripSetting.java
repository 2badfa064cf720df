/*
 * Holds the parameters for one NTRIP caster connection: host, port, mount point, data format and
 * credentials, plus SDK and client identity strings. Constructors either take values directly or
 * read defaults from the WzSdkSwitcher singleton. The two-argument form also puts the default
 * mount point in place of a null or empty one. Builder starts from a default-constructed instance
 * and overwrites some of its fields. Its build() passes that instance to the private copy
 * constructor, so each built object is separate from the builder's working copy. Apart from that
 * one fallback, no method checks or changes the values it is given.
 */
package com.qx.wz.ntrip;

import com.cyrenex.android.net.WzSdkSwitcher;

public class WzNtripSetting {
    private String host;
    private int port;
    private String mountPoint;
    private String format;
    private String user;
    private String password;
    /**
     * Stays 0 unless setNtripUserId is called, because no public constructor assigns it.
     */
    private long ntripUserId;
    private String sdkType;
    private String sdkVersion;
    /**
     * Every constructor leaves this false except the seven-argument one, which takes it from its
     * caller; the copy constructor carries it over unchanged.
     */
    private boolean startThirdSetting = false;

    private String clientId;
    private String serviceInfo;
    private String deviceInfo;
    private String clientInfo;
    private String accountInfo;
    private String timestamp;
    private String signature;

    /**
     * Reads host, port, mount point and format from WzSdkSwitcher.getInstance(); user, password,
     * the SDK fields and all identity strings stay null.
     */
    public WzNtripSetting() {
        this.host = WzSdkSwitcher.getInstance().getDefault_host();
        this.port = WzSdkSwitcher.getInstance().getDefault_port();
        this.startThirdSetting = false;
        this.mountPoint = WzSdkSwitcher.getInstance().getDefault_mountpoint();
        this.format = WzSdkSwitcher.getInstance().getDefault_format();
    }

    /**
     * Takes every connection value exactly as given, with no defaulting, so a null host or mount
     * point is stored as null; ntripUserId stays 0 and the identity strings stay null.
     */
    public WzNtripSetting(String host, int port, String mountPoint, String format, String user, String password) {
        this.host = host;
        this.port = port;
        this.mountPoint = mountPoint;
        this.format = format;
        this.user = user;
        this.password = password;
        this.startThirdSetting = false;
    }

    @Deprecated
    public WzNtripSetting(String host, int port, String mountPoint, String format, String user, String password, boolean startThirdSetting) {
        this.host = host;
        this.port = port;
        this.mountPoint = mountPoint;
        this.format = format;
        this.user = user;
        this.password = password;

        // The only constructor in which the flag can start as true.
        this.startThirdSetting = startThirdSetting;
    }


    public WzNtripSetting(String mountPoint, String format) {
        this.host = WzSdkSwitcher.getInstance().getDefault_host();
        this.port = WzSdkSwitcher.getInstance().getDefault_port();

        this.startThirdSetting = false;

        // The argument is stored first so the check below only has to overwrite it; format gets no
        // fallback, so a null format stays null. For example, passing an empty mount point and
        // format f yields the default mount point with f.
        this.mountPoint = mountPoint;
        this.format = format;

        // Fall back to the default mount point when none is given
        if (mountPoint == null || mountPoint.length() <= 0) {
            this.mountPoint = WzSdkSwitcher.getInstance().getDefault_mountpoint();
        }
    }

    /**
     * Same as the six-argument form but leaves user and password null.
     */
    public WzNtripSetting(String host, int port, String mountPoint, String format) {
        this.host = host;
        this.port = port;
        this.mountPoint = mountPoint;
        this.format = format;
        this.startThirdSetting = false;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        // Stores null or an empty string as is; the default mount point fallback happens only in
        // the two-argument constructor.
        this.mountPoint = mountPoint;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getNtripUserId() {
        return ntripUserId;
    }

    public void setNtripUserId(long ntripUserId) {
        this.ntripUserId = ntripUserId;
    }

    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    //是否填写过三方的数据了
    public boolean isStartThirdSetting() {
        return startThirdSetting;
    }

    public void setStartThirdSetting(boolean startThirdSetting) {
        this.startThirdSetting = startThirdSetting;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(String accountInfo) {
        this.accountInfo = accountInfo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        // Concatenates all seventeen fields in declaration order; Java string concatenation
        // renders a null field as the text null.
        return "WzNtripSetting{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", mountpoint='" + mountPoint + '\'' +
                ", format='" + format + '\'' +
                ", user='" + user + '\'' +
                ", password='" + password + '\'' +
                ", ntripUserId=" + ntripUserId +
                ", sdkType='" + sdkType + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", startThirdSetting=" + startThirdSetting +
                ", clientId='" + clientId + '\'' +
                ", serviceInfo='" + serviceInfo + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", clientInfo='" + clientInfo + '\'' +
                ", accountInfo='" + accountInfo + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }

    /**
     * Fields without a with method, such as host, port, user and password, keep whatever the
     * no-argument constructor gave the working instance.
     */
    public static final class Builder {

        /**
         * Working instance created once per Builder and changed by every with call; it is never
         * handed out directly, only copied.
         */
        private WzNtripSetting setting;

        public Builder() {
            setting = new WzNtripSetting();
        }

        public final Builder withMountPoint(String value) {
            // Writes the private field directly, so it skips the null or empty check that the
            // two-argument constructor applies.
            setting.mountPoint = value;
            return this;
        }

        public final Builder withFormat(String value) {
            setting.format = value;
            return this;
        }

        public final Builder withSdkType(String value) {
            setting.sdkType = value;
            return this;
        }

        public final Builder withSdkVersion(String value) {
            setting.sdkVersion = value;
            return this;
        }

        public final Builder withServiceInfo(String value) {
            setting.serviceInfo = value;
            return this;
        }

        public final Builder withDeviceInfo(String value) {
            setting.deviceInfo = value;
            return this;
        }

        public final Builder withClientInfo(String value) {
            setting.clientInfo = value;
            return this;
        }

        public final WzNtripSetting build() {
            // Returns a copy, so calling build() twice gives two distinct objects with equal
            // values, and later with calls on this Builder do not reach objects already built.
            return new WzNtripSetting(setting);
        }
    }

    // Copy constructor used by Builder.build()
    private WzNtripSetting(WzNtripSetting builder) {
        // Copies field by field; a field added to the class must also be copied here, or objects
        // made by Builder.build() will carry its default value instead.
        this.host = builder.host;
        this.port = builder.port;
        this.mountPoint = builder.mountPoint;
        this.format = builder.format;
        this.user = builder.user;
        this.password = builder.password;
        this.ntripUserId = builder.ntripUserId;
        this.sdkType = builder.sdkType;
        this.sdkVersion = builder.sdkVersion;

        // No Builder method sets this flag, so it arrives false in every built object.
        this.startThirdSetting = builder.startThirdSetting;
        this.clientId = builder.clientId;
        this.serviceInfo = builder.serviceInfo;
        this.deviceInfo = builder.deviceInfo;
        this.clientInfo = builder.clientInfo;
        this.accountInfo = builder.accountInfo;
        this.timestamp = builder.timestamp;
        this.signature = builder.signature;
    }
}
