package co.elberio.PathCraft.wish;

import java.util.concurrent.CompletableFuture;

/**
 * A text model the wish calls talk to. {@code temperature} is given with each call.
 */
public interface WishModel {

    /** The model's reply as plain text — which, for these calls, should be one JSON object. */
    CompletableFuture<String> complete(String system, String user, double temperature);
}
