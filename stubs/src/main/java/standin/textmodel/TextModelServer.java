// Stand-in for the OpenAI-compatible chat-completions service the wish talks to (Pollinations by default), on this machine only.
package standin.textmodel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Answers chat-completions requests from what they carry. The plan call (user message
 * {"wish": ..., "context": ...}) gets the wish's words as narration and the parts of the wish that
 * start with "/" as commands; the review call (user message {"commands": [...]}) gets a "safe" verdict.
 */
public final class TextModelServer {

    private static final String PATH = "/v1/chat/completions";

    private final HttpServer server;

    /** Port 0 takes any free port. */
    public TextModelServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(PATH, this::answer);
    }

    /** Starts serving; returns the endpoint to put in the wish config. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, error("only POST"));
                return;
            }
            JsonObject request;
            JsonObject user = null;
            try {
                request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement message : request.getAsJsonArray("messages")) {
                    JsonObject m = message.getAsJsonObject();
                    if (m.get("role").getAsString().equals("user")) {
                        user = JsonParser.parseString(m.get("content").getAsString()).getAsJsonObject();
                    }
                }
            } catch (RuntimeException e) {
                send(exchange, 400, error("not a chat-completions request: " + e.getMessage()));
                return;
            }
            String content;
            if (user != null && user.has("wish")) content = plan(user.get("wish").getAsString()).toString();
            else if (user != null && user.has("commands")) content = review(user.getAsJsonArray("commands")).toString();
            else {
                send(exchange, 400, error("no wish and no commands in the user message"));
                return;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("object", "chat.completion");
            reply.add("model", request.get("model"));
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", content);
            JsonObject choice = new JsonObject();
            choice.addProperty("index", 0);
            choice.add("message", message);
            choice.addProperty("finish_reason", "stop");
            JsonArray choices = new JsonArray();
            choices.add(choice);
            reply.add("choices", choices);
            send(exchange, 200, reply);
        }
    }

    /** The narration repeats the wish; every part of it that starts with "/" is a command. */
    private static JsonObject plan(String wish) {
        JsonArray commands = new JsonArray();
        for (String part : wish.strip().split("\\s+(?=/)")) {
            if (part.startsWith("/") && !part.substring(1).isBlank()) commands.add(part.substring(1).strip());
        }
        JsonObject plan = new JsonObject();
        plan.addProperty("narration", "Your wish is heard: " + wish.strip());
        plan.add("commands", commands);
        return plan;
    }

    private static JsonObject review(JsonArray commands) {
        JsonObject review = new JsonObject();
        // The verdict is fixed: every review answers safe, whatever the commands hold, while the
        // real service's reply comes from its model.
        review.addProperty("safe", true);
        review.addProperty("reason", "looked at " + commands.size() + " command(s)");
        return review;
    }

    private static JsonObject error(String text) {
        JsonObject inner = new JsonObject();
        inner.addProperty("message", text);
        JsonObject error = new JsonObject();
        error.add("error", inner);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs alone: the port is the first argument (none or 0: any free port); prints the endpoint. */
    public static void main(String[] args) throws IOException {
        System.out.println(new TextModelServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start());
    }
}
