package co.elberio.PathCraft.wish;

import co.elberio.PathCraft.config.PathCraftWishConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/**
 * The model at the wish config's endpoint: any OpenAI-compatible chat-completions service
 * (Pollinations by default). The request goes out and comes back on the HTTP client's own
 * threads, never the server's. Whatever goes wrong is a wish that does not come, not a refusal.
 */
public final class PollinationsModel implements WishModel {

    private final HttpClient client = HttpClient.newHttpClient();

    @Override
    public CompletableFuture<String> complete(String system, String user, double temperature) {
        JsonArray messages = new JsonArray();
        messages.add(message("system", system));
        messages.add(message("user", user));
        JsonObject body = new JsonObject();
        body.addProperty("model", PathCraftWishConfig.MODEL.get());
        body.add("messages", messages);
        body.addProperty("temperature", temperature);
        String reasoning = PathCraftWishConfig.REASONING.get().strip();
        if (!reasoning.isEmpty()) body.addProperty("reasoning_effort", reasoning);

        int seconds = PathCraftWishConfig.TIMEOUT.get();
        HttpRequest.Builder request;
        try {
            request = HttpRequest.newBuilder(URI.create(PathCraftWishConfig.ENDPOINT.get().strip()))
                    .timeout(Duration.ofSeconds(seconds))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        } catch (IllegalArgumentException e) {
            return CompletableFuture.failedFuture(new WishFailure(false, "the endpoint is not an address"));
        }
        String key = PathCraftWishConfig.API_KEY.get().strip();
        if (!key.isEmpty()) request.header("Authorization", "Bearer " + key);

        return client.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString())
                .handle((response, error) -> {
                    if (error != null) {
                        Throwable cause = error instanceof CompletionException && error.getCause() != null
                                ? error.getCause() : error;
                        throw new CompletionException(new WishFailure(false, cause instanceof HttpTimeoutException
                                ? "no answer within " + seconds + " seconds"
                                : "the model could not be reached (" + cause.getClass().getSimpleName() + ")"));
                    }
                    if (response.statusCode() / 100 != 2) {
                        throw new CompletionException(new WishFailure(false,
                                "the model's service answered " + response.statusCode()));
                    }
                    return content(response.body());
                });
    }

    private static JsonObject message(String role, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", content);
        return message;
    }

    /** choices[0].message.content, or a failure if the reply has none. */
    private static String content(String reply) {
        String text = null;
        try {
            text = JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("choices").get(0)
                    .getAsJsonObject().getAsJsonObject("message").get("content").getAsString();
        } catch (RuntimeException ignored) {
            // handled below
        }
        if (text == null || text.isBlank()) {
            throw new CompletionException(new WishFailure(false, "the model's reply had no text"));
        }
        return text;
    }
}
