/*
 * Lazily created singleton EventBus that already has EventLogBuffer registered. The debug helpers
 * turn a message and/or a stack trace into one type-1 FlowEvent, post it, and also write it to
 * Ulog.
 */
package com.cyrenex.android.common.eventbus;

import android.text.TextUtils;

import com.cyrenex.android.common.util.Ulog;
import org.greenrobot.eventbus.EventBus;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PopEventBus extends EventBus {

	/**
	 * volatile is what makes the double-checked creation below publish a fully built bus.
	 */
	private static volatile PopEventBus defaultInstance;

	private PopEventBus() {
	}

	public static PopEventBus getDefault() {
		if (defaultInstance == null) {
			synchronized (PopEventBus.class) {
				if (defaultInstance == null) {
					PopEventBus bus = new PopEventBus();
					// The buffer is registered before the bus is published, so no caller can post
					// to a bus that lacks the log subscriber.
					bus.register(EventLogBuffer.getInstance());
					defaultInstance = bus;
				}
			}
		}
		return defaultInstance;
	}

	public static void debug(String what) {
		debug(what, null);
	}

	public static void debug(Throwable tr) {
		debug(null, tr);
	}

	/**
	 * Builds the text as the message, a newline, then the full stack trace. For example, "start"
	 * with no throwable gives "start\n".
	 */
	public static void debug(String what, Throwable t) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(what)) {
			sb.append(what).append("\n");
		}
		if (t != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			String tr = sw.toString();
			sb.append(tr);
		}
		// 类型1：流程信息
		PopEventBus.getDefault().post(new FlowEvent(1, sb.toString()));
		// Without a throwable only the message goes to Ulog at info level. With one, both go at
		// error level.
		if (t == null) {
			Ulog.i("PopEventBus", what);
		} else {
			Ulog.e("PopEventBus", what, t);
		}
	}

}
