package com.cyrenex.android.net;

/**
 * 网关与 CORS 服务器地址配置
 */
public final class WzSdkSwitcher {

    /**
     * 是否使用旧网关
     */
    public static boolean isOldGatway = false;

    private static WzSdkSwitcher instance;

    private String serverHost = "openapi.positioning.example";
    private String default_host = "rtk.ntrip.example";
    private int default_port = 8002;
    private String default_mountpoint = "RTCM32_GGB";
    private String default_format = "RTCM3";

    private WzSdkSwitcher() {
    }

    public static synchronized WzSdkSwitcher getInstance() {
        if (instance == null) {
            instance = new WzSdkSwitcher();
        }
        return instance;
    }

    public int getConfigType() {
        return 0;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public String getDefault_host() {
        return default_host;
    }

    public void setDefault_host(String default_host) {
        this.default_host = default_host;
    }

    public int getDefault_port() {
        return default_port;
    }

    public String getDefault_mountpoint() {
        return default_mountpoint;
    }

    public String getDefault_format() {
        return default_format;
    }
}
