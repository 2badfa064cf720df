package com.qx.wz.pop.rpc.result;

/**
 * 在线配置参数结果, data 为配置的 json 字符串
 */
public class SDKVersionResult extends Result<String> {

    public String getServerConfig() {
        return getData();
    }
}
