package com.garrotor.advert.internal;

import android.content.Intent;
import android.util.SparseIntArray;

/**
 * Keeps a counted hold per int id while the SDK's background work runs. The begin/end pairs used
 * across the SDK are one counter under several names.
 */
public final class EventTracker {
    /** Intent extra that carries the hold id of an alarm or job. */
    public static final String EXTRA_PRIORITY = "priority";
    private static final EventTracker INSTANCE = new EventTracker();
    private final SparseIntArray holds = new SparseIntArray();
    private volatile int lastTick = -1;
    private volatile int lastLocationTick = -1;

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void acquire(int id) {
        holds.put(id, holds.get(id) + 1);
    }

    /** Drops one hold of the id; unbalanced releases are ignored. */
    public synchronized void release(int id) {
        int count = holds.get(id);
        if (count > 1) {
            holds.put(id, count - 1);
        } else {
            holds.delete(id);
        }
    }

    public void requestStarted(int id) { acquire(id); }
    public void requestFinished(int id) { release(id); }
    public void beginTask(int id) { acquire(id); }
    public void endTask(int id) { release(id); }
    public void startOperation(int id) { acquire(id); }
    public void endOperation(int id) { release(id); }
    public void onTaskStarted(int id) { acquire(id); }
    public void onTaskFinished(int id) { release(id); }
    public void recordStart(int id) { acquire(id); }
    public void recordSuccess(int id) { release(id); }
    public void recordFailure(int id) { release(id); }

    /** Records the latest alarm tick. */
    public void trackTick(int elapsedSeconds) {
        lastTick = elapsedSeconds;
    }

    /** Records the latest tick that ran a location request. */
    public void trackLocationTick(int elapsedSeconds) {
        lastLocationTick = elapsedSeconds;
    }

    /** The hold id the intent carries, 0 when it carries none. */
    public int getPriority(Intent intent) {
        return intent == null ? 0 : intent.getIntExtra(EXTRA_PRIORITY, 0);
    }
}
