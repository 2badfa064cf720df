package com.qx.wz.pop.rpc.dto;

import java.io.Serializable;

public class OrganizationDO implements Serializable {
}
