// Stand-in for Minecraft 1.20.1: TicketType, a named kind of chunk ticket.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;

    protected TicketType(String name, Comparator<T> comparator) {
        this.name = name; this.comparator = comparator;
    }

    /**
     * The timeout is dropped, while Minecraft keeps it as the ticket lifespan.
     */
    public static <T> TicketType<T> m_9465_(String name, Comparator<T> comparator, int timeout) { return new TicketType<>(name, comparator); }
    @Override public String toString() { return name; }
}
