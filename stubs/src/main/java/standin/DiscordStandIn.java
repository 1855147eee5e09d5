// Stand-in for Discord's REST API v10, not Discord: an HTTP server on 127.0.0.1 that serves only the
// forum-thread calls the plug-in makes, with one bot token and a fixed set of forum channels, and
// keeps its threads in memory.
//   java -cp <stubs server jar> standin.DiscordStandIn <port> <bot token> <forum channel id>...
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class DiscordStandIn {
    private static final String CHANNELS = "/api/v10/channels/";

    private final String token;
    private final Set<String> forums;
    private final PrintStream out;
    /** Thread ID to name. */
    private final Map<String, String> threads = new HashMap<>();
    /**
     * Thread IDs count up from the clock's milliseconds times 1000; they are not Discord
     * snowflakes.
     */
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis() * 1000);
    private final HttpServer http;

    /** Listens on 127.0.0.1:port (0 picks a free one) and prints each change to out. */
    public DiscordStandIn(int port, String token, Collection<String> forums, PrintStream out) throws IOException {
        this.token = token;
        this.forums = new HashSet<>(forums);
        this.out = out;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(CHANNELS, this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("Usage: java -cp <stubs server jar> standin.DiscordStandIn <port> <bot token> <forum channel id>...");
            System.exit(2);
        }
        DiscordStandIn discord = new DiscordStandIn(Integer.parseInt(args[0]), args[1],
                Arrays.asList(args).subList(2, args.length), System.out);
        System.out.println("Discord stand-in at http://127.0.0.1:" + discord.getPort() + "/api/v10");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(CHANNELS.length()).split("/");
        String method = exchange.getRequestMethod();
        if (!("Bot " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, error("401: Unauthorized"));
        } else if (method.equals("POST") && path.length == 2 && path[1].equals("threads")) {
            JsonObject body = body(exchange);
            JsonObject message = body != null && body.get("message") instanceof JsonObject m ? m : null;
            String name = text(body, "name");
            String content = text(message, "content");
            if (!forums.contains(path[0])) {
                reply(exchange, 404, error("Unknown Channel"));
            } else if (!valid(name, 100) || !valid(content, 2000)) {
                reply(exchange, 400, error("Invalid Form Body"));
            } else {
                String id = String.valueOf(nextId.incrementAndGet());
                threads.put(id, name);
                out.println("Discord: created thread " + id + " in forum " + path[0] + ": " + name + "\n" + content);
                reply(exchange, 201, thread(id, path[0], name));
            }
        } else if (path.length == 1 && (method.equals("PATCH") || method.equals("DELETE"))) {
            // PATCH reads only name; Discord's call also takes fields such as archived or locked.
            String name = method.equals("PATCH") ? text(body(exchange), "name") : threads.get(path[0]);
            if (!threads.containsKey(path[0])) {
                reply(exchange, 404, error("Unknown Channel"));
            } else if (!valid(name, 100)) {
                reply(exchange, 400, error("Invalid Form Body"));
            } else if (method.equals("PATCH")) {
                threads.put(path[0], name);
                out.println("Discord: renamed thread " + path[0] + ": " + name);
                // Holds only id, parent_id and name, with parent_id null here; Discord returns the
                // full channel object.
                reply(exchange, 200, thread(path[0], null, name));
            } else {
                threads.remove(path[0]);
                out.println("Discord: deleted thread " + path[0] + ": " + name);
                reply(exchange, 200, thread(path[0], null, name));
            }
        } else {
            reply(exchange, 404, error("404: Not Found"));
        }
    }

    /** The request's JSON object, or null when it has none. */
    private static JsonObject body(HttpExchange exchange) throws IOException {
        try {
            return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static boolean valid(String text, int maxLength) {
        return text != null && !text.isEmpty() && text.length() <= maxLength;
    }

    private static JsonObject thread(String id, String forum, String name) {
        JsonObject thread = new JsonObject();
        thread.addProperty("id", id);
        thread.addProperty("parent_id", forum);
        thread.addProperty("name", name);
        return thread;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        // Code 0 on every error; Discord uses it for 401 but gives 10003 for Unknown Channel and
        // 50035 for Invalid Form Body.
        error.addProperty("code", 0);
        return error;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
