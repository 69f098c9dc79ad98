package com.tornevan;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries named messages between the C++ side, the activity and the Java helpers: dispatch hands
 * each message to every listener added so far.
 */
public class SystemDispatcher {

    public interface Listener {
        void onDispatched(String type, Map message);
    }

    /**
     * Dispatch walks a snapshot of this list, so a listener added while a message is being handed
     * out neither breaks the loop nor receives that message.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void dispatch(String type, Map message) {
        for (Listener listener : listeners) {
            listener.onDispatched(type, message);
        }
    }
}
