/*
 * Stand-in for the five public time APIs that TimeSyncThread reads (its modes 1 to 5), which
 * cannot be reached here. JDK only. It answers their paths over HTTPS on 127.0.0.1:443, each in
 * the shape TimeSyncThread parses, from this machine's clock plus the offset it is given.
 * The JVM that syncs reaches it through -Djdk.net.hosts.file=stubs/hosts and trusts its
 * self-signed certificate through -Djavax.net.ssl.trustStore; the server reads the same key
 * store through -Djavax.net.ssl.keyStore (see README).
 *
 *   java -Djavax.net.ssl.keyStore=target/stub-time.p12 -Djavax.net.ssl.keyStorePassword=changeit \
 *        stubs/timeserver/TimeServer.java [offsetMillis]
 */
package timeserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * A plain socket server: the JDK's HttpServer refuses request targets with raw braces, which one
 * of the five URLs holds.
 */
public final class TimeServer {
    private final ServerSocket server;
    private final long offset;

    public TimeServer(long offset) throws IOException {
        this.offset = offset;
        server = SSLServerSocketFactory.getDefault().createServerSocket(443, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "time-server");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                for (String line = requestLine; line != null && !line.isEmpty(); ) line = in.readLine();
                String target = requestLine == null ? "" : requestLine.split(" ")[1];
                String body = answer(target.split("\\?")[0]);
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                        + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            } catch (IOException | RuntimeException e) {
                // a closed server ends the loop; a broken request is dropped
            }
        }
    }

    private String answer(String path) {
        long now = System.currentTimeMillis() + offset;
        switch (path) {
            case "/rest/api3.do":
                return "{\"api\":\"mtop.common.getTimestamp\",\"data\":{\"t\":\"" + now + "\"}}";
            case "/h5/":
                return "{\"timestamp\":" + now + "}";
            case "/api":
                return "{\"data\":{\"confirmationUrl\":\"/confirm?t=" + now + "\"}}";
            case "/ipromotion/cube/toc/component/base/getServerCurrentTime":
                return "{\"data\":" + now + "}";
            case "/api/time/getCurrentTime":
                return String.valueOf(now);
            default:
                return null;
        }
    }

    public static void main(String[] args) throws Exception {
        new TimeServer(args.length > 0 ? Long.parseLong(args[0]) : 0);
        System.out.println("time server on 127.0.0.1:443");
        Thread.currentThread().join();
    }
}
