/*
 * Shows a toast either at once on the caller's thread or, when a Handler is given, by posting it
 * to that handler's thread.
 */
package com.cyrenex.android.common.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(final Context cxt, final String msg) {
        showToast(cxt, msg, null);
    }

    /**
     * Posted toasts use LENGTH_SHORT while direct ones use LENGTH_LONG, so the two-argument
     * overload, which passes no handler, always shows the long toast.
     */
    public static void showToast(final Context cxt, final String msg, Handler handler) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cxt, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(cxt, msg, Toast.LENGTH_LONG).show();
        }
    }

}
