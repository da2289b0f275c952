/*
 * Part of the stand-in for the phone's JSR-135 media system (see Manager): the Player life cycle
 * shared by its players (UNREALIZED, REALIZED, PREFETCHED, STARTED, CLOSED), listeners and
 * controls. Subclasses fill in the do... steps; all run under lock.
 */
package javax.microedition.media;

import java.util.ArrayList;

import org.microemu.MIDletBridge;

/**
 * Moves a player forward through the JSR-135 states one step at a time under the shared lock:
 * start prefetches first and prefetch realizes first. A subclass hook runs only when the state
 * actually changes, and then the matching listener event is posted with a copy of the current
 * listener list. Close stops and deallocates as the current state requires, posts CLOSED, drops
 * the listeners and then unregisters the player from MIDletBridge outside the lock. A short
 * control name is matched against the interfaces of each control's class and superclasses,
 * including inherited interfaces.
 */
abstract class BasePlayer implements Player {

    /** Guards the state and everything the subclasses keep. */
    final Object lock = new Object();

    private volatile int state = UNREALIZED;

    private final ArrayList<PlayerListener> listeners = new ArrayList<PlayerListener>();

    private final String contentType;

    private Control[] controls = new Control[0];

    /** Times to play the content, -1 for ever. */
    int loopCount = 1;

    BasePlayer(String contentType) {
        this.contentType = contentType;
    }

    final void setControls(Control[] controls) {
        this.controls = controls;
    }

    void doRealize() throws MediaException {
    }

    void doPrefetch() throws MediaException {
    }

    abstract void doStart() throws MediaException;

    abstract void doStop();

    void doDeallocate() {
    }

    void doClose() {
    }

    long doSetMediaTime(long now) throws MediaException {
        throw new MediaException("setMediaTime is not supported");
    }

    long mediaTime() {
        return TIME_UNKNOWN;
    }

    long duration() {
        return TIME_UNKNOWN;
    }

    public void realize() throws MediaException {
        synchronized (lock) {
            checkNotClosed();
            if (state == UNREALIZED) {
                doRealize();
                state = REALIZED;
            }
        }
    }

    public void prefetch() throws MediaException {
        synchronized (lock) {
            checkNotClosed();
            if (state == UNREALIZED) {
                realize();
            }
            if (state == REALIZED) {
                doPrefetch();
                state = PREFETCHED;
            }
        }
    }

    public void start() throws MediaException {
        synchronized (lock) {
            checkNotClosed();
            if (state == STARTED) {
                return;
            }
            if (state != PREFETCHED) {
                prefetch();
            }
            doStart();
            state = STARTED;
            post(PlayerListener.STARTED, Long.valueOf(mediaTime()));
        }
    }

    public void stop() throws MediaException {
        synchronized (lock) {
            checkNotClosed();
            if (state == STARTED) {
                doStop();
                state = PREFETCHED;
                post(PlayerListener.STOPPED, Long.valueOf(mediaTime()));
            }
        }
    }

    /** Called by a subclass, under lock, when a started player reaches its end. */
    final void ended() {
        state = PREFETCHED;
        post(PlayerListener.END_OF_MEDIA, Long.valueOf(mediaTime()));
    }

    public void deallocate() {
        synchronized (lock) {
            checkNotClosed();
            if (state == STARTED) {
                try {
                    stop();
                } catch (MediaException e) {
                    // stop of a started player does not fail
                }
            }
            if (state == PREFETCHED) {
                doDeallocate();
                state = REALIZED;
            }
        }
    }

    public void close() {
        synchronized (lock) {
            if (state == CLOSED) {
                return;
            }
            if (state == STARTED) {
                doStop();
            }
            if (state == STARTED || state == PREFETCHED) {
                doDeallocate();
            }
            doClose();
            state = CLOSED;
            post(PlayerListener.CLOSED, null);
            listeners.clear();
        }
        MIDletBridge.removeMediaPlayer(this);
    }

    public long setMediaTime(long now) throws MediaException {
        synchronized (lock) {
            checkRealized();
            return doSetMediaTime(now);
        }
    }

    public long getMediaTime() {
        synchronized (lock) {
            checkNotClosed();
            return mediaTime();
        }
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        synchronized (lock) {
            checkNotClosed();
            return duration();
        }
    }

    public String getContentType() {
        checkRealized();
        return contentType;
    }

    public void setLoopCount(int count) {
        synchronized (lock) {
            checkNotClosed();
            if (state == STARTED) {
                throw new IllegalStateException("Player is started");
            }
            if (count == 0 || count < -1) {
                throw new IllegalArgumentException("loop count " + count);
            }
            loopCount = count;
        }
    }

    public void addPlayerListener(PlayerListener listener) {
        synchronized (lock) {
            checkNotClosed();
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        synchronized (lock) {
            checkNotClosed();
            listeners.remove(listener);
        }
    }

    public Control[] getControls() {
        checkRealized();
        return (Control[]) controls.clone();
    }

    /** Accepts a full interface name or a short one from javax.microedition.media.control. */
    public Control getControl(String controlType) {
        if (controlType == null) {
            throw new IllegalArgumentException("null control type");
        }
        checkRealized();
        String name = controlType.indexOf('.') < 0 ? "javax.microedition.media.control." + controlType
                : controlType;
        for (int i = 0; i < controls.length; i++) {
            if (implementsNamed(controls[i].getClass(), name)) {
                return controls[i];
            }
        }
        return null;
    }

    private static boolean implementsNamed(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            Class<?>[] interfaces = c.getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                if (interfaces[i].getName().equals(name) || implementsNamed(interfaces[i], name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Queues an event for the current listeners; call under lock. */
    final void post(String event, Object data) {
        PlayerEvents.post(this, listeners.toArray(new PlayerListener[listeners.size()]), event, data);
    }

    final void checkNotClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    private void checkRealized() {
        checkNotClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is not realized");
        }
    }
}
