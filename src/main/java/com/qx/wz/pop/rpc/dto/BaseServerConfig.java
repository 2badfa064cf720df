package com.qx.wz.pop.rpc.dto;

import java.io.Serializable;

/**
 * 在线配置参数
 */
public class BaseServerConfig implements Serializable {
}
