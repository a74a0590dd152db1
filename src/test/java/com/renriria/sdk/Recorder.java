package com.renriria.sdk;

import java.lang.reflect.Proxy;
import java.util.List;

/** Plays the host's listeners: each call is noted as the method's name, then its enum arguments. */
public final class Recorder {
    private Recorder() {
    }

    public static Object listener(final List<String> events, Class<?>... interfaces) {
        // The proxy uses the first interface's class loader, so every interface given must be
        // visible from it.
        return Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces, (proxy, method, args) -> {
            // Object's methods are answered here, so equals, hashCode and toString never show up
            // as events.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? 0 : "listener";
            }
            StringBuilder event = new StringBuilder(method.getName());
            // args is null for a method without parameters. Non-enum arguments are left out.
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof Enum) {
                    event.append(' ').append(((Enum<?>) arg).name());
                }
            }
            events.add(event.toString());
            return null;
        });
    }
}
