/*
 * Wraps the default EventBus and records each object it registers in a list. reg skips nulls and
 * objects already on the bus, and logs a registration failure instead of letting it escape.
 * unAllClassEvent uses the record to unregister every recorded instance of the given classes.
 */
package com.learn.sxzjpx.utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * EventBus 工具：重复注册、空对象、没有 @Subscribe 方法的对象都被忽略
 */
public class Evs {
    public static final EventBus a = EventBus.getDefault();
    /**
     * Copy-on-write, so unAllClassEvent can call unreg, which removes from this list, while
     * iterating it without a ConcurrentModificationException.
     */
    private static final List<Object> registered = new CopyOnWriteArrayList<>();

    public static void reg(Object o) {
        if (o == null || a.isRegistered(o)) {
            return;
        }
        try {
            a.register(o);
            registered.add(o);
        } catch (EventBusException e) {
            LogUtils.e(e.getMessage());
        }
    }

    public static void unreg(Object o) {
        registered.remove(o);
        if (o != null && a.isRegistered(o)) {
            a.unregister(o);
        }
    }

    /**
     * 注销这些类的全部已注册对象
     */
    public static void unAllClassEvent(Class<?>... classes) {
        // An object matching several of the given classes reaches unreg more than once; the repeat
        // does nothing because unreg checks isRegistered first.
        for (Object o : registered) {
            for (Class<?> c : classes) {
                if (c.isInstance(o)) {
                    unreg(o);
                }
            }
        }
    }
}
