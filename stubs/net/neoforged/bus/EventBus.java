// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;

/** The bus behind NeoForge.EVENT_BUS and each mod bus: priorities, cancelling, @SubscribeEvent scanning. */
public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type; // null: unknown, see deliver
        final Consumer<Event> action;
        final Map<Class<?>, Boolean> fits = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> action) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.action = action;
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        // Where NeoForge throws IllegalStateException for a listener whose event type it cannot
        // resolve, this stub registers it untyped.
        addListener(priority, false, declaredType(listener), listener);
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        addListener(EventPriority.NORMAL, false, eventType, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> listener) {
        addListener(priority, false, eventType, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> listener) {
        add(new Listener(priority, receiveCanceled, eventType, (Consumer<Event>) listener));
    }

    /**
     * No event type is checked here: NeoForge's game bus refuses mod-bus events (IModBusEvent) and
     * a mod bus accepts only those, both throwing, while this bus takes any Event subclass.
     */
    private synchronized void add(Listener listener) {
        int at = listeners.size();
        while (at > 0 && listeners.get(at - 1).priority.ordinal() > listener.priority.ordinal()) at--;
        listeners.add(at, listener);
    }

    /**
     * The event type of a plain Consumer class comes from its generic interface. A lambda or method
     * reference keeps no trace of it (the JDK erases it and typetools is not here), so such a
     * listener stays untyped (null) and deliver() finds out per event class: the lambda's own
     * checkcast throws a ClassCastException before the listener's body runs.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> declaredType(Consumer<T> listener) {
        for (Type t : listener.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class
                    && p.getActualTypeArguments()[0] instanceof Class<?> c && Event.class.isAssignableFrom(c)) {
                return (Class<T>) c;
            }
        }
        return null;
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = statics ? (Class<?>) target : target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == statics) methods.add(m);
            }
            if (statics) break;
        }
        if (methods.isEmpty()) {
            throw new IllegalArgumentException(target + " has no " + (statics ? "static" : "instance") + " @SubscribeEvent methods");
        }
        Object receiver = statics ? null : target;
        for (Method m : methods) {
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
            }
            m.setAccessible(true);
            SubscribeEvent info = m.getAnnotation(SubscribeEvent.class);
            add(new Listener(info.priority(), info.receiveCanceled(), params[0], event -> invoke(m, receiver, event)));
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener listener : listeners) {
            if (event instanceof ICancellableEvent c && c.isCanceled() && !listener.receiveCanceled) continue;
            if (listener.type != null) {
                if (listener.type.isInstance(event)) listener.action.accept(event);
            } else {
                deliver(listener, event);
            }
        }
        return event;
    }

    private static void deliver(Listener listener, Event event) {
        Boolean fits = listener.fits.get(event.getClass());
        if (Boolean.FALSE.equals(fits)) return;
        try {
            listener.action.accept(event);
            listener.fits.put(event.getClass(), true);
        } catch (ClassCastException e) {
            // Thrown by the lambda's own checkcast when the top visible frame is this bus (lambda
            // frames are hidden) or the lambda class; otherwise it came from the listener's body.
            StackTraceElement[] trace = e.getStackTrace();
            String top = trace.length == 0 ? "" : trace[0].getClassName();
            if (fits == null && (top.equals(EventBus.class.getName()) || top.contains("$$Lambda"))) {
                listener.fits.put(event.getClass(), false);
            } else {
                throw e;
            }
        }
    }
}
