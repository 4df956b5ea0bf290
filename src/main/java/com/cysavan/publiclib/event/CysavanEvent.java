/*
 * register scans the target's class and its superclasses, short of Object, for @Subscribe methods
 * and stores one Subscriber per method and tag, keyed by the target. post walks every stored list
 * and delivers to each subscriber whose tag equals the posted one and whose boxed parameter type
 * accepts the event. Each delivery checks again that the target is still registered.
 */
package com.cysavan.publiclib.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cysavan.publiclib.event.annotation.Subscribe;
import com.cysavan.publiclib.event.annotation.Tag;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The event bus between the SDK and the host: {@link #register} finds an object's {@link Subscribe}
 * methods, {@link #post} hands an event to every registered method that takes its tag and type, on the
 * thread that method names.
 */
public final class CysavanEvent {

    private static final String TAG = "CysavanEvent";
    private static final CysavanEvent INSTANCE = new CysavanEvent();

    private final Map<Object, List<Subscriber>> subscribers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CysavanEvent() {
    }

    public static CysavanEvent get() {
        return INSTANCE;
    }

    public void register(Object target) {
        // A target that is already registered is skipped, so registering twice does not double
        // delivery; the map keys use the target's equals and hashCode.
        if (target == null || subscribers.containsKey(target)) {
            return;
        }
        List<Subscriber> found = new ArrayList<>();
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null) {
                    continue;
                }
                // A wrong parameter count throws before anything is stored, so none of the
                // target's subscribers are registered.
                if (method.getParameterTypes().length != 1) {
                    throw new IllegalArgumentException("@Subscribe method " + method + " must take one parameter");
                }
                method.setAccessible(true);
                Tag[] tags = subscribe.tags();
                // With no tags the method gets the default tag; each listed tag adds its own
                // Subscriber, so one method can be reached through several tags.
                if (tags.length == 0) {
                    found.add(new Subscriber(target, method, Tag.DEFAULT, subscribe));
                }
                for (Tag tag : tags) {
                    found.add(new Subscriber(target, method, tag.value(), subscribe));
                }
            }
        }
        subscribers.put(target, new CopyOnWriteArrayList<>(found));
    }

    public void unregister(Object target) {
        if (target != null) {
            subscribers.remove(target);
        }
    }

    /** Posts an untagged event. */
    public void post(Object event) {
        post(Tag.DEFAULT, event);
    }

    public void post(String tag, Object event) {
        if (event == null) {
            return;
        }
        // isInstance also lets a subscriber for a supertype receive the event; for example, an
        // untagged PictureSaveEvent reaches default-tag methods taking either PictureSaveEvent or
        // Object.
        for (List<Subscriber> list : subscribers.values()) {
            for (Subscriber subscriber : list) {
                if (subscriber.tag.equals(tag) && wrap(subscriber.method.getParameterTypes()[0]).isInstance(event)) {
                    deliver(subscriber, event);
                }
            }
        }
    }

    private void deliver(Subscriber subscriber, Object event) {
        Runnable call = () -> {
            // an object unregistered since the post gets nothing more
            if (subscribers.containsKey(subscriber.target)) {
                subscriber.invoke(event);
            }
        };
        // MAIN_THREAD is the annotation default, so a subscriber that names no thread runs later
        // through the main looper even when posted from the main thread; IMMEDIATE runs inside
        // post.
        switch (subscriber.subscribe.thread()) {
            case MAIN_THREAD:
                mainHandler.post(call);
                break;
            case NEW_THREAD:
                new Thread(call, "CysavanEvent").start();
                break;
            default:
                call.run();
                break;
        }
    }

    /**
     * isInstance is false for primitive classes, so boxing lets a posted Integer reach a method
     * taking int; any primitive not matched above is char.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    private static final class Subscriber {
        final Object target;
        final Method method;
        final String tag;
        final Subscribe subscribe;

        Subscriber(Object target, Method method, String tag, Subscribe subscribe) {
            this.target = target;
            this.method = method;
            this.tag = tag;
            this.subscribe = subscribe;
        }

        void invoke(Object event) {
            try {
                method.invoke(target, event);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Can't call " + method, e);
            } catch (InvocationTargetException e) {
                // The subscriber's own exception is rethrown unchecked with its cause; under
                // IMMEDIATE it reaches post's caller and ends the remaining deliveries.
                throw new RuntimeException("Subscriber " + method + " failed", e.getCause());
            }
        }
    }
}
