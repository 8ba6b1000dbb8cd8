package ir.evvavo.PIQOlibrary.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in server base (not the real service): a small HTTP server on the loopback address and a
 * free port that takes the library's JSON POSTs, hands each to answer() and keeps what it "sends"
 * (codes by SMS or mail are printed, as a gateway would send them) where its caller can read them.
 */
public abstract class StubServer {

    private static final SecureRandom RANDOM = new SecureRandom();

    private HttpServer server;
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final Map<String, Headers> requestHeaders = new ConcurrentHashMap<>();

    /** Starts the server and returns its base address, ending with a slash. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to a phone number or an email address, or null. */
    public String lastCode(String destination) {
        return sentCodes.get(destination);
    }

    /** The headers of the last request to a path (without its leading slash), or null. */
    public Headers headersOf(String path) {
        return requestHeaders.get(path);
    }

    /** Answers one request; the path has no leading slash. */
    protected abstract Reply answer(String path, JSONObject body, Headers headers) throws Exception;

    /** Makes a code of that many digits, "sends" it to the destination and returns it. */
    protected String sendCode(String destination, int digits, String how) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(RANDOM.nextInt(10));
        }
        sentCodes.put(destination, code.toString());
        System.out.println(how + " to " + destination + ": " + code);
        return code.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requestHeaders.put(path, exchange.getRequestHeaders());
        Reply reply;
        try {
            String text = read(exchange.getRequestBody());
            reply = answer(path, new JSONObject(text.isEmpty() ? "{}" : text), exchange.getRequestHeaders());
        } catch (Exception e) {
            reply = Reply.error(500, "Oops! something went wrong.");
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A status and a body. */
    protected static class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        static Reply ok(Object body) {
            return new Reply(200, body.toString());
        }

        /** An error whose body is the text the library maps to a message. */
        static Reply error(int status, String text) {
            return new Reply(status, text);
        }
    }
}
