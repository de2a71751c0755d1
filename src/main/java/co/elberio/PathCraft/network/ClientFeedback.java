package co.elberio.PathCraft.network;

import java.util.List;

/** The client's last action outcome. */
public final class ClientFeedback {

    /**
     * Starts as ok with no messages and serial 0 until the first reply arrives. The fields are
     * volatile so a reader on another thread sees each write.
     */
    private static volatile boolean ok = true;
    private static volatile List<String> messages = List.of();
    private static volatile long serial;

    static void set(boolean ok, List<String> messages) {
        ClientFeedback.ok = ok;
        // Copying means later changes to the packet's list cannot show through, and readers get a
        // list they cannot change.
        ClientFeedback.messages = List.copyOf(messages);
        serial++;
    }

    public static boolean ok() { return ok; }
    public static List<String> messages() { return messages; }
    /** Bumped on every reply, so a new one can be told apart without comparing message lists. */
    public static long serial() { return serial; }

    private ClientFeedback() {}
}
