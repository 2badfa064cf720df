package com.qx.wz.pop.rpc.result;

import com.qx.wz.pop.rpc.dto.NtripAccount;

public class NtripAccountResult extends Result<NtripAccount> {
}
