/*
 * Stand-in host programs: the shared part of the websocket servers that stand for OBS Studio,
 * VTube Studio and Animaze on this machine (127.0.0.1). Built on Java-WebSocket and Gson; each
 * server keeps its own state, loaded from its JSON file, and prints one line per request.
 */
package hosts;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public abstract class HostServer extends WebSocketServer {
    static final Gson GSON = new Gson();
    final String tag;
    private final CountDownLatch started = new CountDownLatch(1);
    private Exception failure;
    private Thread flusher;

    HostServer(String tag, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.tag = tag;
        setReuseAddr(true);
    }

    /** Starts the server and returns once its port is open. */
    public HostServer open() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || failure != null) {
            throw new IllegalStateException(tag + " did not start", failure);
        }
        return this;
    }

    /** One message from a client, parsed; calls are serialized, so state needs no other lock. */
    abstract void handle(WebSocket conn, JsonObject message);

    /** A text that is no JSON object. */
    void undecodable(WebSocket conn, String text) {
        log("undecodable message " + text);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        final JsonObject message;
        try {
            message = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            undecodable(conn, text);
            return;
        }
        synchronized (this) {
            handle(conn, message);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        log("client connected from " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        log("client closed " + code + " " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        log("error " + e);
        if (conn == null) {
            failure = e;
            started.countDown();
        }
    }

    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        if (flusher != null) flusher.interrupt();
        super.stop(timeout, closeMessage);
    }

    @Override
    public void onStart() {
        log("listening on 127.0.0.1:" + getPort());
        started.countDown();
        // Java-WebSocket's selector can lose a write asked for while it ends another one, and the
        // message then waits for the next event: what stays queued is asked for again.
        flusher = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(100);
                    for (WebSocket conn : getConnections()) {
                        if (conn.hasBufferedData()) {
                            Thread.sleep(50);
                            if (conn.hasBufferedData()) onWriteDemand(conn);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, tag + " flusher");
        flusher.setDaemon(true);
        flusher.start();
    }

    void log(String line) {
        System.out.println("[" + tag + "] " + line);
    }

    static JsonObject readJson(String path) {
        try {
            return JsonParser.parseString(Files.readString(Path.of(path))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A JSON object from name, value pairs. */
    static JsonObject obj(Object... pairs) {
        final JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            final Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static String str(JsonObject o, String name) {
        final JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A solid image in a colour taken from the name, encoded as png, jpg or bmp. */
    static String image64(String name, int width, int height, String format) {
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format.equals("jpeg") ? "jpg" : format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    static int port(String[] args, int fallback) {
        return args.length > 0 ? Integer.parseInt(args[0]) : fallback;
    }
}
