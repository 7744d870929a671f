/*
 * Listens once for a UDP status broadcast on a fixed local port and turns the first usable JSON
 * datagram into a VSAliveUDP object. receiveVTSstatus starts a worker thread that binds the port,
 * reads up to maxTries datagrams and parses each with a Gson that reads only @Expose fields. The
 * first message whose data.port lies in 1..65535 is copied into a shared result object. The caller
 * waits on a latch for at most bindTimeout milliseconds and then returns that object. If nothing
 * valid arrived, it still holds the constructor defaults: port -1, inactive and null strings.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VSAliveUDP {

    public static final int UDP_PORT = 47779;

    // GSON response object class definitions
    public static class Data {
        @Expose
        public boolean active;
        @Expose
        public int port;
        @Expose
        private String instanceID;
        @Expose
        private String windowTitle;
    }

    @Expose
    private String apiName;
    @Expose
    private String apiVersion;
    @Expose
    private long timestamp;
    @Expose
    private String messageType;
    @Expose
    private String requestID;
    @Expose
    private Data data;
    @Expose
    private long elapsed;
    private String srchost;

    /**
     * Copies a parsed message in; the Data fields are copied one by one into this object's own
     * Data, so no Data instance is shared with the parsed message, and a null dataIn leaves the
     * old data as it was.
     */
    private void set(
            String srchost, String apiName, String apiVersion,
            long timestamp, String messageType, String requestId, Data dataIn, long elapsed
    ) {
        this.srchost = srchost;
        this.apiName = apiName;
        this.apiVersion = apiVersion;
        this.timestamp = timestamp;
        this.messageType = messageType;
        this.requestID = requestId;
        if (dataIn != null) {
            this.data.windowTitle = dataIn.windowTitle;
            this.data.instanceID = dataIn.instanceID;
            this.data.active = dataIn.active;
            this.data.port = dataIn.port;
        }
        this.elapsed = elapsed;
    }

    /**
     * Bind to datagram port and listen to response from VTS UDP API server. This blocks the
     * caller until a response has been received, or it times out.
     *
     * @return Appropriate <i>VSAliveUDP</i> object (may be empty).
     */
    public static VSAliveUDP receiveVTSstatus() {
        // Waits up to 5000 ms and reads at most 4 datagrams.
        return receiveVTSstatus(5000, 4);
    }

    /**
     * maxTries bounds how many datagrams the worker reads; bindTimeout limits the caller's wait
     * and is also checked inside the loop.
     */
    public static VSAliveUDP receiveVTSstatus(final int bindTimeout, final int maxTries) {
        final CountDownLatch latch = new CountDownLatch(1);
        final VSAliveUDP aliveUDP = new VSAliveUDP();
        new Thread(() -> {
            try (DatagramChannel datagramChannel = DatagramChannel.open()) {
                DatagramSocket socket = datagramChannel.socket();
                // Set before bind, because changing SO_REUSEADDR after the socket is bound has no
                // defined effect.
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(UDP_PORT));
                GsonBuilder builder = new GsonBuilder();
                builder.excludeFieldsWithoutExposeAnnotation();
                Gson gson = builder.create();
                long startTime = SystemClock.elapsedRealtime();
                int bufferSize = 2048;
                // One 2048-byte buffer is reused for every datagram; receive drops the bytes of a
                // larger datagram that do not fit.
                ByteBuffer buf = ByteBuffer.allocate(bufferSize);
                for (int i = 0; (i < maxTries); ++i) {
                    SocketAddress remote = datagramChannel.receive(buf);
                    String str;
                    if (remote != null &&
                            remote instanceof InetSocketAddress) {
                        String srchost = ((InetSocketAddress) remote).getHostString();
                        ((Buffer) buf).flip();
                        int len = buf.limit();
                        if (len > 0) {
                            // Decoding the backing array directly works because allocate gives an
                            // array-backed buffer that starts at offset 0.
                            str =
                                    new String(buf.array(), buf.position(), len, "UTF-8");
                            len = str.length();

                            if (len > 0) {
                                VSAliveUDP msg;
                                try {
                                    msg = gson.fromJson(str, VSAliveUDP.class);
                                    // A message whose data omits port (0) or has no data (-1 from
                                    // the constructor) fails this check and does not end the loop.
                                    if (msg != null &&
                                            msg.data.port > 0 && msg.data.port <= 65535) {
                                        msg.srchost = srchost;
                                        // once the caller has stopped waiting, the object it
                                        // returned is left as it was
                                        synchronized (aliveUDP) {
                                            if (latch.getCount() > 0) aliveUDP.set(
                                                    srchost,
                                                    msg.apiName, msg.apiVersion,
                                                    msg.timestamp, msg.messageType,
                                                    msg.requestID, msg.data, msg.elapsed
                                            );
                                        }
                                        break;
                                    }
                                } catch (JsonSyntaxException je) {
                                    // ignore messages that fail to parse
                                }
                            }
                            // only non-empty datagrams lead to the timeout check
                            if ((SystemClock.elapsedRealtime() - startTime) > bindTimeout) break;
                        }
                    }
                    ((Buffer) buf).clear();
                }
                // Reached after a valid message, after maxTries datagrams or after the time limit;
                // an IOException skips it, and the caller then relies on its own timeout.
                latch.countDown();
                socket.close();
            } catch (IOException e) {
                // SWALLOW
            }
        }, "vtssrchlan").start();
        try {
            // An interrupt ends the wait early, and the result is returned as it stands.
            latch.await(bindTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // SWALLOW
        }
        // Counting down under the result's lock means a worker that has not yet written sees count
        // 0 and leaves the returned object alone.
        synchronized (aliveUDP) {
            latch.countDown();
        }
        return aliveUDP;
    }

    /**
     * These defaults mark that no status was received: port -1 fails the 1..65535 check and
     * isAPIactive is false.
     */
    public VSAliveUDP() {
        this.data = new VSAliveUDP.Data();
        this.data.active = false;
        this.data.port = -1;
        this.data.instanceID = null;
        this.data.windowTitle = null;
    }

    public String getHostName() {
        return this.srchost;
    }

    public String getApiName() {
        return this.apiName;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public String getRequestID() {
        return this.requestID;
    }

    public int getPort() {
        return this.data.port;
    }

    public Data getData() {
        return this.data;
    }

    public boolean isAPIactive() {
        return this.data.active;
    }

    public String getWindowTitle() {
        return this.data.windowTitle;
    }

    public String getInstanceId() {
        return this.data.instanceID;
    }

    public long getElapsed() {
        return this.elapsed;
    }
}
