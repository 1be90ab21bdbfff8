// Stand-in for the vendor push aggregator (com.thinmoo.toppush, no jar is served). A plain stand-in for a
// push service: it keeps the clients, the selector, the intent-service class, the registered client and
// the alias so a test can read them; nothing goes over the network and no push is delivered.
package com.thinmoo.toppush.core;

import android.content.Context;
import android.os.Build;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class TopPush {
    private static final Map<String, PushClient> clients = new LinkedHashMap<>();
    private static Selector selector = new Selector();
    private static Class<?> intentService;
    private static PushClient registeredClient;
    private static String alias;

    private TopPush() {
    }

    /** Picks which added client to use for this device. */
    public static class Selector {
        /**
         * The client named like this device's maker (name, e.g. "xiaomi"), else the "getui" client,
         * else the first one added; null if none was added.
         */
        public String select(Map<String, PushClient> clients, String name) {
            if (name != null && clients.containsKey(name)) {
                return name;
            }
            if (clients.containsKey("getui")) {
                return "getui";
            }
            return clients.isEmpty() ? null : clients.keySet().iterator().next();
        }
    }

    public static synchronized void addClient(PushClient client) {
        clients.put(client.getName(), client);
    }

    public static synchronized void setSelector(Selector newSelector) {
        selector = newSelector;
    }

    public static synchronized void setIntentService(Class<?> service) {
        intentService = service;
    }

    public static synchronized void setAlias(Context context, String newAlias) {
        alias = newAlias;
    }

    /** Ends the registration; the alias goes with it. */
    public static synchronized void stop(Context context) {
        registeredClient = null;
        alias = null;
    }

    static synchronized void register(Context context) {
        String maker = Build.MANUFACTURER == null ? null : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String chosen = selector.select(Collections.unmodifiableMap(clients), maker);
        registeredClient = chosen == null ? null : clients.get(chosen);
    }

    public static synchronized Map<String, PushClient> getClients() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(clients));
    }

    public static synchronized Selector getSelector() {
        return selector;
    }

    public static synchronized Class<?> getIntentService() {
        return intentService;
    }

    /** The client the last register(Context) picked; null before it or after stop. */
    public static synchronized PushClient getRegisteredClient() {
        return registeredClient;
    }

    public static synchronized String getAlias() {
        return alias;
    }
}
