package com.qx.wz.pop.rpc.result;

public class AppVersionResult extends Result {
}
