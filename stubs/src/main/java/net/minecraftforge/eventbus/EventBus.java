// Stand-in for Minecraft Forge 47 (1.20.1) eventbus: EventBus, dispatch by event type (and supertypes),
// priority, cancelation and generic type.
package net.minecraftforge.eventbus;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.*;

public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Type generic, EventPriority priority, boolean receiveCanceled,
                            Consumer<Event> handler, long order) {}

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<Listener>> cache = new ConcurrentHashMap<>();
    private long counter;

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> clazz = isClass ? (Class<?>) target : target.getClass();
        for (Method m : clazz.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            // A static listener on an instance, or an instance listener on a class, is skipped
            // silently here; Forge throws IllegalArgumentException instead.
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take exactly one Event");
            Class<?> type = m.getParameterTypes()[0];
            Type generic = null;
            if (GenericEvent.class.isAssignableFrom(type) && m.getGenericParameterTypes()[0] instanceof ParameterizedType p) {
                Type arg = p.getActualTypeArguments()[0];
                generic = arg instanceof ParameterizedType pa ? pa.getRawType() : arg;
                if (generic instanceof WildcardType) generic = null;
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(type, generic, sub.priority(), sub.receiveCanceled(), e -> invoke(m, receiver, e));
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable c = ex.getCause();
            if (c instanceof RuntimeException r) throw r;
            if (c instanceof Error err) throw err;
            throw new RuntimeException(c);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private synchronized void add(Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled,
                                  Consumer<Event> handler) {
        listeners.add(new Listener(type, generic, priority, receiveCanceled, handler, counter++));
        cache.clear();
    }

    private static Class<?> typeOf(Consumer<?> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type))
            throw new IllegalStateException("Cannot resolve the event type of listener " + consumer);
        return type;
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        // Generic event types are accepted here with no filter, so every generic type reaches the
        // listener; Forge rejects them and points to addGenericListener.
        addCast(typeOf(consumer), null, priority, receiveCanceled, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        addCast(eventType, null, priority, receiveCanceled, consumer);
    }

    @SuppressWarnings("unchecked")
    private void addCast(Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled, Consumer<?> consumer) {
        add(type, generic, priority, receiveCanceled, (Consumer<Event>) consumer);
    }

    private List<Listener> listenersFor(Class<?> eventClass) {
        return cache.computeIfAbsent(eventClass, c -> {
            List<Listener> found = new ArrayList<>();
            for (Listener l : listeners) if (l.eventType().isAssignableFrom(c)) found.add(l);
            found.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
            return found;
        });
    }

    @Override
    public boolean post(Event event) {
        Type generic = event instanceof IGenericEvent<?> g ? g.getGenericType() : null;
        for (Listener l : listenersFor(event.getClass())) {
            if (l.generic() != null && !l.generic().equals(generic)) continue;
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            l.handler().accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
