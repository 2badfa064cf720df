/*
 * Runs a client on its own worker thread, which the constructor starts at once, and streams bytes
 * from a server to a listener. The thread idles until start() is called. It then connects whenever
 * the network is up, sends an HTTP-style GET request and one GGA sentence built from the
 * constructor's position, and checks the reply's first line. It then hands the bytes after the
 * reply header, and each later chunk, to the listener as NtripPacket objects. When a connection
 * ends, the streams and socket are closed and the loop reconnects after half a second, until
 * stop() ends it. Status codes reach the listener through notifyStatus, which drops a code equal
 * to the one it delivered last.
 */
package com.qx.wz.ntrip;

import android.content.Context;
import android.util.Base64;

import com.cyrenex.android.common.eventbus.PopEventBus;
import com.cyrenex.android.common.util.ConditionsTrueDo;
import com.cyrenex.android.common.util.Ulog;
import com.cyrenex.android.net.WzSdkSwitcher;
import com.qx.wz.dataservice.common.CloudLogCode;
import com.qx.wz.exception.WzException;
import com.qx.wz.util.WzUtils;
import com.qx.wz.util.internal.CommonUtils;
import com.qx.wz.util.internal.network.NetworkMonitor;

import net.sf.marineapi.nmea.parser.SentenceFactory;
import net.sf.marineapi.nmea.sentence.GGASentence;
import net.sf.marineapi.nmea.util.Position;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class NtripClient implements Runnable, ConditionsTrueDo.ConditionsTrueListener {
    private NtripListener listener;

    /**
     * Worker state: 1 is the initial value, in which run() only sleeps; start() sets 2, which
     * makes run() connect; stop() sets 3, which ends both the read loop and the outer loop. It is
     * volatile because start() and stop() run on other threads than the worker.
     */
    private volatile int state = 1;

    /**
     * Volatile so that stop(), on another thread, sees the worker's current socket and can close
     * it to unblock a pending read.
     */
    private volatile Socket socket = null;
    /**
     * Used only by the worker thread; the finally block resets both streams to null, so write()
     * does nothing between connections.
     */
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    private String version = "ntripv1";
    private WzNtripSetting setting;
    /**
     * True after a successful write() and false after a failed one or a read timeout; the timeout
     * check in the read loop runs only while it is true.
     */
    private volatile boolean sent = false;
    /**
     * One parser shared by all instances; its position is replaced before each toString(), so only
     * the position of the sentence that is sent changes.
     */
    private static GGASentence ggaParser = (GGASentence) SentenceFactory.getInstance().createParser("$GPGGA,000001,3100.0000,N,12100.0000,E,1,8,1,0,M,-32,M,3,0*4B");
    /**
     * Fixed at construction; used for the single GGA sentence sent after each connect.
     */
    private double latitude;
    private double longitude;
    /**
     * Last code passed to the listener; -1 before any status has been delivered.
     */
    private int lastStatusCode = -1;
    /**
     * Codes given to it by reportCode come back through getParam into notifyStatus; setListener
     * sets its flag once a listener exists.
     */
    private ConditionsTrueDo<Integer> conditionsTrue;
    private NetworkMonitor networkManager;

    /**
     * The worker thread starts here, before start(), and sleeps in one-second steps while state is
     * 1.
     */
    public NtripClient(Context context, WzNtripSetting setting, double latitude, double longitude) {
        this.setting = setting;
        this.latitude = latitude;
        this.longitude = longitude;
        conditionsTrue = new ConditionsTrueDo<>(this);
        // The monitor is initialised with the context before getInstance() is read.
        NetworkMonitor.init(context);
        networkManager = NetworkMonitor.getInstance();
        new Thread(this).start();
    }

    @Override
    public final void run() {
        reportCode(CloudLogCode.NTRIP_THREAD_START);
        // Each pass makes at most one connection attempt; an exception from that attempt is caught
        // below, so the loop keeps retrying until stop().
        while (state != 3) {
            try {
                if (state == 2) {
                    int c = -1;
                    // Without network, c stays -1, nothing is opened, and the pass just sleeps 500
                    // ms.
                    if (networkManager.isNetworkAvailable()) {
                        try {
                            // A failed connect throws IOException, which runs the finally block
                            // and then the outer IOException handler.
                            c = connectSocket();
                            if (c == 0) {
                                inputStream = socket.getInputStream();
                                outputStream = socket.getOutputStream();
                                 if(version.equals("ntripv1")){
                                     // The old-gateway request authenticates with HTTP Basic
                                     // credentials; the other branch sends signed header fields
                                     // instead.
                                     if(WzSdkSwitcher.isOldGatway){
                                         StringBuilder request = new StringBuilder();

                                         String mountPoint = setting.getMountPoint();
                                         request.append("GET /" + mountPoint+" HTTP/1.0\r\n");
                                         request.append("User-Agent: NTRIP_QX TRACK_" + CommonUtils.generateTrackId() + "\r\n");
                                         request.append("Accept: */*\r\n");
                                         request.append("Connection: close\r\n");
                                         request.append("Sdk-Type: " + setting.getSdkType() + "\r\n");
                                         request.append("Sdk-Version: " + setting.getSdkVersion() + "\r\n");
                                         // With an empty user name, no Authorization header is
                                         // sent.
                                         if (setting.getUser().length() > 0) {
                                             // the value is encoded on one line, which the header's line break ends
                                             String encodedCredentials = Base64.encodeToString((setting.getUser() + ":" + setting.getPassword()).getBytes(), Base64.NO_WRAP);
                                             request.append("Authorization: Basic " + encodedCredentials + "\r\n");
                                         }
                                         request.append("\r\n");
                                         // The Basic credential is replaced with *** before the
                                         // request is logged.
                                         Ulog.i("NtripAlgorithm", "Ntrip pramas = "
                                                 + request.toString().replaceAll("Authorization: Basic \\S+", "Authorization: Basic ***"));

                                         outputStream.write(request.toString().getBytes());

                                     }else {


                                         // No Authorization header here; the server gets the
                                         // client, device, account and signature fields taken from
                                         // the setting.
                                         StringBuilder request = new StringBuilder();

                                         String mountPoint = setting.getMountPoint();
                                         request.append("GET /" + mountPoint+" HTTP/1.0\r\n");
                                         request.append("User-Agent: NTRIP_QX TRACK_" + CommonUtils.generateTrackId() + "\r\n");
                                         request.append("Accept: */*\r\n");
                                         request.append("Connection: close\r\n");
                                         request.append("Sdk-Type: " + setting.getSdkType() + "\r\n");
                                         request.append("Sdk-Version: " + setting.getSdkVersion() + "\r\n");
                                         request.append("ClientId: " + setting.getClientId() + "\r\n");
                                         request.append("ServiceInfo: " + setting.getServiceInfo() + "\r\n");
                                         request.append("DeviceInfo: " + setting.getDeviceInfo() + "\r\n");
                                         request.append("ClientInfo: " + setting.getClientInfo() + "\r\n");
                                         request.append("AccountInfo: " + setting.getAccountInfo() + "\r\n");
                                         request.append("TimeStamp: " + setting.getTimestamp() + "\r\n");
                                         request.append("Signature: " + setting.getSignature() + "\r\n");
                                         request.append("\r\n");
                                         Ulog.i("NtripAlgorithm", "Ntrip pramas = " + request.toString());

                                         outputStream.write(request.toString().getBytes());
                                     }
                                 }else{
                                     // No request is written in this mode; the GGA sentence is the
                                     // first thing sent.
                                     Ulog.i("NtripAlgorithm", "This is a raw TCP/IP connection");
                                }

                                ggaParser.setPosition(new Position(latitude, longitude));
                                String gga = ggaParser.toString();
                                // This sets sent to true on success; if the write fails, sent
                                // stays false, so neither time limit below applies.
                                writeLine(gga);
                                // Time of the last successful read, or of connecting before any
                                // read; the 150-second limit is measured from it.
                                long tmpTime = System.currentTimeMillis();
                                byte[] buffer = new byte[4096];
                                boolean isStatusLine = true;
                                boolean isHeaderData = false;
                                // Counts consecutive read timeouts; any successful read resets it.
                                int nTimeoutTimes = 0;
                                while (state != 3) {

                                    try {
                                        // With the 20-second read timeout, the connection is
                                        // dropped after 150 s without data. After the header has
                                        // been seen, it is also dropped after 7 timeouts in a row
                                        // (about 140 s), whichever comes first. Before the header,
                                        // only the 150 s limit applies.
                                        if (tmpTime != 0 && sent) {
                                            long tmpCost = System.currentTimeMillis() - tmpTime;
                                            if (tmpCost > 150000 || (isHeaderData && nTimeoutTimes > 6)) {
                                                sent = false;
                                                reportCode(CloudLogCode.NTRIP_TIMEOUT_MANYTIMES);
                                                break;
                                            }
                                        }
                                        // Blocks for up to 20 s, the timeout set by connectSocket;
                                        // a timeout is thrown as an exception and handled below.
                                        c = inputStream.read(buffer, 0, buffer.length);

                                        Ulog.d("NtripAlgorithm", "Rtmc read ================");
                                        nTimeoutTimes = 0;
                                        tmpTime = System.currentTimeMillis();
                                    } catch (Exception e) {
                                        // A timeout on an open socket is counted and retried. A
                                        // socket closed by stop() lands in the else branch and
                                        // ends the read loop.
                                        if (!socket.isClosed() && !socket.isOutputShutdown()) {
                                            nTimeoutTimes++;
                                            reportCode(CloudLogCode.NTRIP_TIMEOUT);
                                            continue;
                                        } else {
                                            reportCode(CloudLogCode.NTRIP_TIMEOUT_ALREADY_CLOSE);
                                            break;
                                        }

                                    }
                                    // -1 means the server closed the stream; a read of 0 bytes is
                                    // ignored and the loop reads again.
                                    if (c < 0) {
                                        break;
                                    } else if (c > 0) {
                                        if (!isHeaderData) {
                                            if (isStatusLine) {
                                                String first = new String(buffer, 0, c);
                                                Ulog.i("NtripAlgorithm", "Ntrip received first line: " + first);
                                                PopEventBus.debug(first);
                                                // Only the first 25 bytes are compared, exactly the
                                                // length of "HTTP/1.0 401 Unauthorized". A first
                                                // read of only 5 bytes, such as "ICY 2", matches
                                                // none of the replies and goes to the unknown-error
                                                // branch.
                                                int length = (25 > c) ? c : 25;
                                                // An authorization failure is sent to the listener
                                                // directly. The break still leads to the close and a
                                                // reconnect 500 ms later.
                                                if (new String(buffer, 0, length).startsWith("HTTP/1.0 401 Unauthorized") ||
                                                        new String(buffer, 0, length).startsWith("HTTP 401 Unauthorized")) {
                                                    PopEventBus.debug("=============NTRIP_UNAUTHORIZED ===========");
                                                    notifyStatus(CloudLogCode.NTRIP_UNAUTHORIZED.getCode());
                                                    break;
                                                } else if (new String(buffer, 0, length).startsWith("SOURCETABLE 200 OK")) {
                                                    reportCode(CloudLogCode.NTRIP_SOURCETABLE_200_OK);
                                                    PopEventBus.debug("=============NTRIP_SOURCETABLE_200_OK ===========");
                                                    break;
                                                } else if (new String(buffer, 0, length).startsWith("ICY 200 OK")) {
                                                    notifyStatus(CloudLogCode.NTRIP_ICY_200_OK.getCode());
                                                    PopEventBus.debug("=============NTRIP_ICY_200_OK ===========");
                                                    isStatusLine = false;
                                                } else {
                                                    reportCode(CloudLogCode.NTRIP_UNKNOWN_ERROR);
                                                    PopEventBus.debug("=============NO NTRIP_ICY_200_OK ===========");
                                                    break;
                                                }
                                            }
                                            // data following the blank line that ends the response header is forwarded
                                            for (int i = 0; i < c - 3; ++i) {
                                                // Bound i < c - 3 keeps i + 3 inside the read bytes.
                                                // Example: c = 16 with "ICY 200 OK\r\n\r\n" plus 2
                                                // bytes puts the blank line at i = 10, so dlen = 16
                                                // - 14 = 2 bytes are forwarded.
                                                if (buffer[i] == '\r' && buffer[i + 1] == '\n' && buffer[i + 2] == '\r' && buffer[i + 3] == '\n') {
                                                    int dlen = c - (i + 4);
                                                    // When the header ends exactly at the end of the
                                                    // chunk, i + 4 == c and nothing is forwarded.
                                                    if (i + 4 < c) {
                                                        try {
                                                            byte[] d = new byte[dlen];
                                                            System.arraycopy(buffer, i + 4, d, 0, dlen);
                                                            notifyData(new NtripPacket(d, dlen));
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                    break;
                                                }
                                            }
                                            // Set after the first chunk whether or not the blank
                                            // line was found there, so only that chunk is scanned
                                            // and every later chunk is passed on whole.
                                            isHeaderData = true;
                                        } else {
                                            // Copied because buffer is reused by the next read.
                                            byte[] d = new byte[c];
                                            System.arraycopy(buffer, 0, d, 0, c);
                                            notifyData(new NtripPacket(d, c));
                                        }

                                    }
                                }
                            }
                        } finally {
                            // Runs after every attempt, including one that failed to connect.
                            // Nulling the fields makes write() a no-op and lets the next attempt
                            // open fresh streams.
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                    inputStream = null;
                                }
                                if (outputStream != null) {
                                    outputStream.close();
                                    outputStream = null;
                                }
                                if (socket != null) {
                                    socket.close();
                                    socket = null;
                                }
                                // Skipped by notifyStatus if the previous delivered code was the
                                // same.
                                notifyStatus(CloudLogCode.NTRIP_FINILLY_CLOSE.getCode());
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Half-second pause between connection attempts, whether or not one was made.
                    Thread.sleep(500);
                } else {
                    // Idle polling while start() has not been called.
                    Thread.sleep(1000);
                }
            } catch (IOException e) {
                reportCode(CloudLogCode.NTRIP_IO_ERROR);
                WzUtils.sleepInMillis(500);
            } catch (Exception e) {
                reportCode(CloudLogCode.NTRIP_RUNTIME_ERROR);
                WzUtils.sleepInMillis(500);
            }
        }
        Ulog.i("NtripAlgorithm", "WzOutLocationChipDiffAlgorithm stopped!");
        reportCode(CloudLogCode.NTRIP_THREAD_FINISH);
    }

    /**
     * Only sets the state; the worker thread picks it up on its next pass, within about a second.
     */
    public final void start() {
        reportCode(CloudLogCode.NTRIP_START);
        state = 2;
    }

    /**
     * The state is set before the socket is closed, so the read that the close interrupts finds
     * state 3 and both loops end.
     */
    public final void stop() throws WzException {
        state = 3;
        reportCode(CloudLogCode.NTRIP_STOP);
        // Copied to a local because the worker's finally block may set the field to null at the
        // same moment.
        Socket socket = this.socket;
        if (socket != null){
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null listener is ignored, so an installed listener cannot be cleared here.
     */
    public final void setListener(NtripListener listener) {
        if (listener != null) {
            this.listener = listener;
            conditionsTrue.setFlag(true);
        }
    }

    /**
     * Appends the CR LF line ending, which the GGA sentence sent after connecting uses.
     */
    public final void writeLine(String data) {
        write(data + "\r\n");
    };

    /**
     * Listener exceptions are caught so that a failing listener does not end the read loop.
     */
    private void notifyData(NtripPacket data) {
        if (listener != null) {
            try {
                listener.onData(data);
            } catch (Exception e) {
                PopEventBus.debug(e);
            }
        }
    }
    /**
     * Drops a code equal to the last delivered one. Two NTRIP_TIMEOUT codes in a row reach the
     * listener once, until a different code is delivered.
     */
    private void notifyStatus(int status) {
        if (listener != null && lastStatusCode != status) {
            lastStatusCode = status;
            try {
                listener.onStatus(status, null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Connects with a 10-second timeout and sets a 20-second read timeout, which drives the
     * timeout counting in run(). It returns 0 when the socket reports connected; a failed connect
     * throws instead.
     */
    private int connectSocket() throws IOException {
        InetSocketAddress sockaddr = new InetSocketAddress(setting.getHost(), setting.getPort());
        Ulog.d("NtripAlgorithm", "HOST : " + setting.getHost() +  "  Port : " + setting.getPort()
                + "  " + setting.getUser());

        this.socket = new Socket();
        this.socket.connect(sockaddr, 10 * 1000);
        notifyStatus(CloudLogCode.NTRIP_ALREADY_CONNECT.getCode());

        if (this.socket.isConnected()) {
            this.socket.setSoTimeout(20 * 1000);
            return 0;
        }
        return -1;
    }

    /**
     * A null code is ignored.
     */
    private void reportCode(CloudLogCode code) {
        if (code != null) {
            conditionsTrue.add(code.getCode());
        }
    }

    /**
     * Returns without effect when no connection is open. The text goes to listener.onText before
     * it is sent.
     */
    private void write(String data) {
        if (outputStream == null) {
            return;
        }
        try {
            if (listener != null) {
                listener.onText(data);
            }
            outputStream.write(data.getBytes());
            outputStream.flush();
            sent = true;
        } catch (IOException e) {
            sent = false;
            reportCode(CloudLogCode.NTRIP_WIRTE_IO_ERROR);
        }
    }

    /**
     * Readable from any thread because sent is volatile.
     */
    public final boolean isSent() {
        return sent;
    }

    @Override
    public final void getParam(Object param) {
        notifyStatus((Integer) param);
    }

}
