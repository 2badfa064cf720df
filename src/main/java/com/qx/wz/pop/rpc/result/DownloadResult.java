package com.qx.wz.pop.rpc.result;

public class DownloadResult extends Result {
}
