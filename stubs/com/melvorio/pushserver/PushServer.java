// Stand-in for the push service: a local HTTP server that takes the send posts of
// SendPushNotification on /fcm/send and records each message by its receiver token.
package com.melvorio.pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Start it, point the app at getUrl() (system property push.endpoint), read messagesFor(token).
 * By hand: {@code java -cp target/classes com.melvorio.pushserver.PushServer 8089}.
 */
public class PushServer {

    /** One message as the push service was asked to deliver it. */
    public static class Message {
        public final String token;
        public final String title;
        public final String body;
        public final Map<String, String> data;

        Message(String token, String title, String body, Map<String, String> data) {
            this.token = token;
            this.title = title;
            this.body = body;
            this.data = data;
        }

        @Override
        public String toString() {
            return token + ": " + title + " / " + body + " " + data;
        }
    }

    private final HttpServer server;
    private final Map<String, List<Message>> messages = new LinkedHashMap<>();
    private boolean printMessages;

    /** A server on a free port of this machine's loopback address. */
    public PushServer() throws IOException {
        this(0);
    }

    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fcm/send", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The send endpoint, for the push.endpoint system property. */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/fcm/send";
    }

    /** The messages sent to this token so far, oldest first. */
    public synchronized List<Message> messagesFor(String token) {
        List<Message> list = messages.get(token);
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "{\"error\":\"MethodNotAllowed\"}");
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any value that starts with key= is accepted, unlike FCM, which answers 401 to a
            // server key it does not recognise.
            if (auth == null || !auth.startsWith("key=")) {
                answer(exchange, 401, "{\"error\":\"Unauthorized\"}");
                return;
            }
            Object parsed;
            try {
                parsed = new Json(read(exchange.getRequestBody())).value();
            } catch (IllegalArgumentException e) {
                answer(exchange, 400, "{\"error\":\"InvalidJson\"}");
                return;
            }
            if (!(parsed instanceof Map) || !(((Map<?, ?>) parsed).get("to") instanceof String)) {
                answer(exchange, 400, "{\"error\":\"MissingRegistration\"}");
                return;
            }
            Map<?, ?> json = (Map<?, ?>) parsed;
            String token = (String) json.get("to");
            String title = null;
            String body = null;
            if (json.get("notification") instanceof Map) {
                Map<?, ?> notification = (Map<?, ?>) json.get("notification");
                title = text(notification.get("title"));
                body = text(notification.get("body"));
            }
            Map<String, String> data = new LinkedHashMap<>();
            if (json.get("data") instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) json.get("data")).entrySet()) {
                    data.put(String.valueOf(entry.getKey()), text(entry.getValue()));
                }
            }
            Message message = new Message(token, title, body, data);
            synchronized (this) {
                messages.computeIfAbsent(token, k -> new ArrayList<>()).add(message);
            }
            if (printMessages) {
                System.out.println(message);
            }
            // Every well-formed send is reported as a success, unlike FCM, which counts a token it
            // does not know as a failure and returns an error result for it.
            answer(exchange, 200, "{\"success\":1,\"failure\":0}");
        } finally {
            exchange.close();
        }
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A small JSON reader: objects become Maps, arrays Lists, numbers Doubles. */
    private static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            Object v = next();
            skip();
            if (i != s.length()) {
                throw new IllegalArgumentException("trailing text at " + i);
            }
            return v;
        }

        private Object next() {
            skip();
            if (i >= s.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (peek('}')) {
                    return map;
                }
                do {
                    skip();
                    if (i >= s.length() || s.charAt(i) != '"') {
                        throw new IllegalArgumentException("key expected at " + i);
                    }
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, next());
                    skip();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(next());
                    skip();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            try {
                return Double.valueOf(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("value expected at " + start);
            }
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            i++;
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    if (i >= s.length()) {
                        break;
                    }
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u':
                            if (i + 4 > s.length()) {
                                throw new IllegalArgumentException("bad escape at " + i);
                            }
                            sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                            break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
            throw new IllegalArgumentException("unterminated string");
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw new IllegalArgumentException("'" + c + "' expected at " + i);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        PushServer pushServer = new PushServer(port);
        pushServer.printMessages = true;
        pushServer.start();
        System.out.println("Push stand-in listening on " + pushServer.getUrl());
    }
}
