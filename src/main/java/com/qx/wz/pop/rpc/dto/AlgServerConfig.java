package com.qx.wz.pop.rpc.dto;

/**
 * 算法 sdk 在线配置参数
 */
public class AlgServerConfig extends BaseServerConfig {
}
