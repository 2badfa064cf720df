package com.cyrenex.android.net.security;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

    private DateUtil() {
    }

    public static Date parse(String str) throws ParseException {
        return new SimpleDateFormat(StringUtil.DEFAULT_DATA_TIME_FORMAT).parse(str);
    }
}
