// Stand-in for Minecraft Forge 47 (1.20.1): InterModComms, messages one mod queues for another during loading.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class InterModComms {
    public record IMCMessage(String senderModId, String modId, String method, Supplier<?> messageSupplier) {
    }

    private static final Map<String, ConcurrentLinkedQueue<IMCMessage>> CONTAINER_QUEUES = new ConcurrentHashMap<>();

    /** Queues a message for {@code modId}; false when that mod isn't loaded. */
    public static boolean sendTo(String senderModId, String modId, String method, Supplier<?> thing) {
        if (!ModList.get().isLoaded(modId)) return false;
        CONTAINER_QUEUES.computeIfAbsent(modId, k -> new ConcurrentLinkedQueue<>())
                .add(new IMCMessage(senderModId, modId, method, thing));
        return true;
    }

    public static boolean sendTo(String modId, String method, Supplier<?> thing) {
        return sendTo(ModLoadingContext.get().getActiveNamespace(), modId, method, thing);
    }

    public static Stream<IMCMessage> getMessages(String modId, Predicate<String> methodMatcher) {
        ConcurrentLinkedQueue<IMCMessage> queue = CONTAINER_QUEUES.get(modId);
        if (queue == null) return Stream.empty();
        // Matching messages leave the queue at this call even if the stream is never read; Forge's
        // stream takes them only as it is consumed.
        List<IMCMessage> taken = new ArrayList<>();
        for (IMCMessage m : queue)
            if (methodMatcher.test(m.method()) && queue.remove(m)) taken.add(m);
        return taken.stream();
    }

    public static Stream<IMCMessage> getMessages(String modId) {
        return getMessages(modId, s -> true);
    }
}
