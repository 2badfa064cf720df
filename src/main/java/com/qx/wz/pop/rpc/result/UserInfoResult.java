package com.qx.wz.pop.rpc.result;

public class UserInfoResult extends Result {
}
