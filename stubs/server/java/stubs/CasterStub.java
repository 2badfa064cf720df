/*
 * Stand-in for the NTRIP caster (the maker's server). Plain sockets on 127.0.0.1:
 *   GET /{mount} HTTP/1.0 + headers; an unknown mount gets the SOURCETABLE.
 *   AccountInfo must be a dsk the gateway issued and has not expired, and Signature must be
 *   HMAC-SHA256(dss, "/" + ClientId + TimeStamp) (or Basic user:password), else HTTP 401.
 *   Then ICY 200 OK, GGA lines are read, and after the first GGA the RTCM3 frames of the source
 *   file are relayed in order at a steady pace, looping.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CasterStub {

    private final ServerSocket serverSocket;
    private final GatewayStub gateway;
    private final String mountPoint;
    private final List<byte[]> frames;
    private final long intervalMillis;
    private final List<String> ggaLines = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    /**
     * Binds 127.0.0.1 on the given port (0 = any free port); accounts are those the gateway issued,
     * the frames those of the RTCM3 file, one each intervalMillis.
     */
    public CasterStub(int port, GatewayStub gateway, String mountPoint, Path rtcmFile, long intervalMillis)
            throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.gateway = gateway;
        this.mountPoint = mountPoint;
        this.frames = splitFrames(Files.readAllBytes(rtcmFile));
        this.intervalMillis = intervalMillis;
        Thread acceptor = new Thread(this::accept, "caster-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The RTCM3 frames relayed, in order. */
    public List<byte[]> getFrames() {
        return frames;
    }

    /** Every GGA line the caster read. */
    public List<String> getGgaLines() {
        return ggaLines;
    }

    public void stop() throws IOException {
        running = false;
        serverSocket.close();
    }

    /** Splits RTCM3 data into frames: 0xD3, 10-bit length, payload, 24-bit CRC. */
    public static List<byte[]> splitFrames(byte[] data) {
        List<byte[]> list = new ArrayList<>();
        int i = 0;
        while (i + 6 <= data.length) {
            if ((data[i] & 0xFF) != 0xD3) {
                i++;
                continue;
            }
            int length = ((data[i + 1] & 0x03) << 8) | (data[i + 2] & 0xFF);
            int end = i + 3 + length + 3;
            if (end > data.length) {
                break;
            }
            byte[] frame = new byte[end - i];
            System.arraycopy(data, i, frame, 0, frame.length);
            list.add(frame);
            i = end;
        }
        return list;
    }

    private void accept() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> serve(socket), "caster-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = s.getOutputStream();
            String requestLine = in.readLine();
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            String[] request = requestLine == null ? new String[0] : requestLine.split(" ");
            if (request.length < 2 || !request[1].equals("/" + mountPoint)) {
                String table = "STR;" + mountPoint + ";" + mountPoint + ";RTCM 3.2;;2;GPS+GLO+BDS;;;0;0;;none;N;N;0;\r\n";
                out.write(("SOURCETABLE 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + table.length()
                        + "\r\n\r\n" + table + "ENDSOURCETABLE\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            if (!authorized(headers)) {
                out.write("HTTP/1.0 401 Unauthorized\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("ICY 200 OK\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            String gga = in.readLine();
            if (gga == null) {
                return;
            }
            ggaLines.add(gga);
            Thread reader = new Thread(() -> readGga(in), "caster-gga");
            reader.setDaemon(true);
            reader.start();
            for (int i = 0; running && !frames.isEmpty(); i = (i + 1) % frames.size()) {
                out.write(frames.get(i));
                out.flush();
                Thread.sleep(intervalMillis);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private void readGga(BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                ggaLines.add(line);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private boolean authorized(Map<String, String> headers) {
        String basic = headers.get("Authorization");
        if (basic != null && basic.startsWith("Basic ")) {
            String[] user = new String(Base64.getMimeDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8)
                    .split(":", 2);
            GatewayStub.Account account = gateway.findAccount(user[0]);
            return account != null && !account.expired() && user.length == 2 && account.password.equals(user[1]);
        }
        String dsk = headers.get("AccountInfo");
        GatewayStub.Account account = dsk == null ? null : gateway.findAccount(dsk);
        if (account == null || account.expired()) {
            return false;
        }
        String expected = GatewayStub.hmacHex(account.dss, "/" + headers.get("ClientId") + headers.get("TimeStamp"));
        return expected.equals(headers.get("Signature"));
    }
}
