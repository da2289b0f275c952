/*
 * Part of the stand-in for the phone's JSR-135 media system (see Manager): delivers PlayerListener
 * events in order on one background thread, as a phone's media system does, so a listener may
 * stop, close or replace the player that sent the event.
 */
package javax.microedition.media;

import java.util.LinkedList;

final class PlayerEvents implements Runnable {

    private static final LinkedList<Object[]> queue = new LinkedList<Object[]>();

    private static Thread thread;

    private PlayerEvents() {
    }

    /** Queues one event for the given listeners (a snapshot taken by the caller). */
    static void post(Player player, PlayerListener[] listeners, String event, Object data) {
        if (listeners.length == 0) {
            return;
        }
        synchronized (queue) {
            queue.add(new Object[] { player, listeners, event, data });
            if (thread == null || !thread.isAlive()) { // a test harness may have ended it with its MIDlet
                thread = new Thread(new PlayerEvents(), "MediaEvents");
                thread.setDaemon(true);
                thread.start();
            }
            queue.notifyAll();
        }
    }

    public void run() {
        while (true) {
            Object[] item;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        // keep serving
                    }
                }
                item = queue.removeFirst();
            }
            PlayerListener[] listeners = (PlayerListener[]) item[1];
            for (int i = 0; i < listeners.length; i++) {
                try {
                    listeners[i].playerUpdate((Player) item[0], (String) item[2], item[3]);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}
