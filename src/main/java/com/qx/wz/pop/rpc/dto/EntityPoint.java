package com.qx.wz.pop.rpc.dto;

import java.io.Serializable;

public class EntityPoint implements Serializable {
}
