/*
 * Lazily created singleton that subscribes to the event bus and keeps a bounded list of
 * timestamped log lines built from type-1 FlowEvents with non-empty messages. When the same
 * message arrives twice in a row, the new time is put in front of the previous line instead of
 * adding a new entry.
 */
package com.cyrenex.android.common.eventbus;

import android.text.TextUtils;

import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventLogBuffer {

	private static EventLogBuffer instance;
	
	private static int maxSize = 800;
	private static int trimSize = 200;
	
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss ", Locale.CHINA);
	
	private List<String> messages;
	private String lastMessage;
	
	public static EventLogBuffer getInstance(){
		if(instance == null){
			synchronized (EventLogBuffer.class) {
				if(instance == null){
					instance = new EventLogBuffer();
				}
			}
		}
		return instance;
	}
	
	private EventLogBuffer(){
		messages = new ArrayList<String>();
	}
	
	@Subscribe
	public void onEvent(FlowEvent event){
		// Only type 1, which PopEventBus.debug posts, is logged. The default type 0 is dropped.
		if(event.getType() != 1) return ;
		String msg = event.getMessage();
		
		if(TextUtils.isEmpty(msg)) return ;
		
		// Locks the singleton, which also guards the shared static SimpleDateFormat and the
		// replacement of the list.
		synchronized (instance) {
			StringBuilder sb = new StringBuilder();
			sb.append(timeFormat.format(new Date(event.getTimestamp())));
			// A repeat turns "10:00:01 : msg" into "10:00:02  10:00:01 : msg". This works because
			// the format ends in a space and another space is added here.
			if(lastMessage != null && lastMessage.equals(msg)){
				sb.append(" ").append(messages.get(messages.size() -1 ));
				messages.remove(messages.size() - 1);
				messages.add(sb.toString());
			}else{
				sb.append(": ").append(msg);
				messages.add(sb.toString());
				lastMessage = msg;
			}
			// When the list reaches 800 entries it drops the oldest 200, leaving 600.
			if(messages.size() >= maxSize){
				messages = new ArrayList<String>(messages.subList(trimSize, messages.size()));
			}
		}
		
	}
	
}
