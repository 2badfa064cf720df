/*
 * Checks a server Result, throwing WzException with RESULT_IS_NULL for a null result, or with the
 * server's own code and message for any nonzero code.
 */
package com.qx.wz.pop.util;

import com.qx.wz.exception.WzException;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.result.Result;

public class DefResultUtil {

    public static void checkApiResult(Result result) throws WzException {
        if (result==null) {
            throw new WzException(ServerErrorCode.RESULT_IS_NULL.getCode(),
                    "The result gets from server is null.");
        } else {
            checkApiResult(result.getCode(), result.getMessage());
        }
    }

    public static void checkApiResult(int errCode, String errMsg) throws WzException {
        if (errCode!=0) {
            // The code is passed through unmapped, e.g. 2001 is thrown as 2001.
            throw new WzException(errCode, errMsg);
        }
    }
}
