/*
 * Measures network traffic in bytes. The wrapper streams count bytes through their single-byte
 * read and write methods and report the total with an IN or OUT direction when closed, and
 * countSize adds up the text of a response's headers. Each report is posted as a FlowEvent on the
 * PopEventBus and, when LOG_NETWORKFLOW_COUNT is set, is also appended as a timestamped line to a
 * file under external storage.
 */
package com.cyrenex.android.net.connector;

import android.os.Environment;

import com.cyrenex.android.common.eventbus.FlowEvent;
import com.cyrenex.android.common.eventbus.PopEventBus;
import com.cyrenex.android.common.util.Ulog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NetworkFlowStat {

    private static final String TAG = "NetworkFlowStat";

    private static SimpleDateFormat mSimpleDateFormat;
    private static PrintStream mPrintStream;

    public static final String IN="IN";
    public static final String OUT="OUT";

    /**
     * Must already be true when the class initializes, because only then is mPrintStream opened,
     * while logVolume writes to mPrintStream whenever the flag is true.
     */
    public static boolean LOG_NETWORKFLOW_COUNT=false;

    static {
        mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        try {
            if (LOG_NETWORKFLOW_COUNT) {
                File dir = Environment.getExternalStorageDirectory();
                File d = new File(dir.getAbsolutePath() + "/location/");
                if (!d.exists()) {
                    d.mkdir();
                }
                // One file per process start, named from the load time in yyyyMMdd-HHmmss form and
                // opened for appending.
                File l = new File(d.getAbsolutePath() + "/" + mSimpleDateFormat.format(new Date()) + ".networkflow");
                mPrintStream = new PrintStream(new FileOutputStream(l, true));
            }
        } catch (Exception e) {
            Ulog.e(TAG, "Failed to create log file", e);
        }
    }


    /**
     * Only read() is overridden, so the inherited bulk reads go through it byte by byte and each
     * byte is counted; the end-of-stream -1 is not counted.
     */
    public static class InputStreamWrapper
            extends InputStream
    {
        private InputStream mInputStream;
        private long size;
        public InputStreamWrapper(InputStream inputStream){
            mInputStream=inputStream;
        }

        @Override
        public int read() throws IOException {
            int b = mInputStream.read();
            if (b >= 0) {
                size++;
            }
            return b;
        }

        @Override
        public void close() throws IOException {
            // Reports before closing the inner stream, and each call to close reports again.
            logVolume(IN,size);
            mInputStream.close();
        }

    }

    /**
     * Only write(int) is overridden, so inherited bulk writes from the buffered stream above pass
     * through it and are counted byte by byte.
     */
    public static class OutputStreamWrapper extends OutputStream{
        private OutputStream mOutputStream;
        private long size;
        public OutputStreamWrapper(OutputStream outputStream){
            mOutputStream=outputStream;
        }

        @Override
        public void write(int oneByte) throws IOException {
            mOutputStream.write(oneByte);
            size++;
        }

        @Override
        public void close() throws IOException {
            logVolume(OUT,size);
            mOutputStream.close();
        }
    }


    /**
     * Sums the default-charset byte lengths of header names and values without separators; nothing
     * is reported while the flag is off.
     */
    public static void countSize(Map<String,List<String>> head){
        if(!LOG_NETWORKFLOW_COUNT||head==null){
            return;
        }
        int inSize = 0;
        for(Map.Entry<String,List<String>> entry:head.entrySet()){
            inSize += entry.getKey().getBytes().length;
            List<String> list = entry.getValue();
            if(list!=null){
                for(String str:list){
                    inSize += str.getBytes().length;
                }
            }
        }
        logVolume(IN,inSize);
    }

    private static void logVolume(String inOrOut, long size) {
        if(LOG_NETWORKFLOW_COUNT) {
            // SimpleDateFormat is not thread-safe, and requests on several threads may log at
            // once, so formatting and printing share one lock.
            synchronized (mSimpleDateFormat) {
                mPrintStream.println(mSimpleDateFormat.format(new Date()) + "," + inOrOut + "," + size);
            }
        }
        // Posted whether or not file logging is enabled.
        PopEventBus.getDefault().post(new FlowEvent(11,inOrOut,String.valueOf(size)));
    }


}
