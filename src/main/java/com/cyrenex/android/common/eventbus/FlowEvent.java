/*
 * Event posted on the bus. It carries a type, a message, an optional extra object and the
 * wall-clock time at which it was built.
 */
package com.cyrenex.android.common.eventbus;

public final class FlowEvent {
	
	private int type;
	private String message;
	private Object extra;
	private long timestamp;
	
	public FlowEvent(){
	    // Uses type 0, which EventLogBuffer ignores.
	    this(0, null);
	}

    public FlowEvent(int type, String message) {
        this(type, message, null);
    }

    public FlowEvent(int type, String message, Object extra) {
        this.type = type;
        this.message = message;
        this.extra = extra;
        // The time is taken at construction, not when the event is posted or handled.
        this.timestamp = System.currentTimeMillis();
    }

    public final int getType() {
        return type;
    }

	public final String getMessage() {
		return message;
	}
	
	public final Object getExtra(){
		return extra;
	}
	
    /**
     * 事件触发的时间戳
     */
    public final long getTimestamp() {
        return timestamp;
    }
	
	
}
