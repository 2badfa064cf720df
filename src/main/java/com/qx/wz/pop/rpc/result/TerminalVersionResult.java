package com.qx.wz.pop.rpc.result;

public class TerminalVersionResult extends Result {
}
