package com.qx.wz.pop.rpc.result;

public class TrackResult extends Result {
}
