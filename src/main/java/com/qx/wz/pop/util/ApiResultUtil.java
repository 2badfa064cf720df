/*
 * Checks a server Result and turns any nonzero code into a WzException whose code is a local
 * ServerErrorCode and whose text is the server's message; 0 is the only success. The Result
 * overload maps a null Result to RESULT_IS_NULL before it delegates.
 */
package com.qx.wz.pop.util;

import com.qx.wz.exception.WzException;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.result.Result;

public class ApiResultUtil {

    public static void checkApiResult(Result result) throws WzException {
        if (result==null) {
            throw new WzException(ServerErrorCode.RESULT_IS_NULL.getCode(),
                    "The result gets from server is null.");
        } else {
            checkApiResult(result.getCode(), result.getMessage());
        }
    }

    public static void checkApiResult(int errCode, String errMsg) throws WzException {
        switch (errCode) {
            case 0:
                return;
            // Three server codes, -500, -1 and 5001, collapse onto the same INTERNAL_ERROR code.
            case -500:
            case -1:
            case 5001:
                throw new WzException(ServerErrorCode.INTERNAL_ERROR.getCode(), errMsg);
            case 2001:
                throw new WzException(ServerErrorCode.TRACK_ID_NOT_EXIST.getCode(), errMsg);
            case 4001:
                throw new WzException(ServerErrorCode.MISSING_PARAM.getCode(), errMsg);
            case 1016:
                throw new WzException(ServerErrorCode.MAX_NTRIP_USER_NUM_ERROR.getCode(), errMsg);
            case 1009:
                throw new WzException(ServerErrorCode.POP_USER_ID_NOT_MACTH_APP_ID.getCode(), errMsg);
            case 1031:
                throw new WzException(ServerErrorCode.LOG_INFO_SAVE_ERROR.getCode(), errMsg);
            case 1032:
                throw new WzException(ServerErrorCode.LOG_INFO_TYPE_NOT_EXIST.getCode(), errMsg);
            case 1030:
                throw new WzException(ServerErrorCode.LOG_INFO_ALREADY_EXIST.getCode(), errMsg);
            // Unlisted codes, e.g. 1010, become UNKNOWN_ERROR, so only the message keeps any trace
            // of the original number.
            default:
                throw new WzException(ServerErrorCode.UNKNOWN_ERROR.getCode(), errMsg);
        }
    }
}
