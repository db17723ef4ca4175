package com.brarira.ascend.client.widget;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Snapshot-based undo history.
 * <p>
 * A snapshot is captured when a gesture begins and recorded when it ends, if the state changed.
 */
public final class UndoStack<T> {
    /** The most snapshots kept; the oldest is dropped past this. */
    private static final int DEPTH = 64;

    private final Supplier<T> capture;
    private final Consumer<T> restore;
    private final Deque<T> history = new ArrayDeque<>();
    private T pending;
    private boolean open;

    public UndoStack(Supplier<T> capture, Consumer<T> restore) {
        this.capture = capture;
        this.restore = restore;
    }

    /** Starts a gesture. Does nothing while one is already open. */
    public void begin() {
        if (!open) {
            pending = capture.get();
            open = true;
        }
    }

    /**
     * Ends the gesture. Records it only if the state changed -- one that changed nothing
     * is not an entry to pop later.
     */
    public void end() {
        if (!open) return;
        open = false;
        T now = capture.get();
        // Snapshots are compared with equals, so T needs a value equality or every gesture is
        // treated as a change.
        if (!Objects.equals(pending, now)) {
            // The oldest entry sits at the tail because push adds to the head, so dropping the
            // last entry keeps the newest 64.
            if (history.size() >= DEPTH) history.removeLast();
            history.push(pending);
        }
        pending = null;
    }

    /** Drops the open gesture without recording it. */
    public void abort() {
        // Safe to call when nothing is open; it only resets the flag and the pending snapshot.
        open = false;
        pending = null;
    }

    public boolean canUndo() {
        return !history.isEmpty();
    }

    /**
     * Restores the latest snapshot. {@code false} when there is nothing to undo.
     */
    public boolean undo() {
        // An open gesture is dropped first, so its end() cannot push a snapshot on top of the
        // state that was just restored.
        abort();
        if (history.isEmpty()) return false;
        restore.accept(history.pop());
        return true;
    }

    /** Drops the open gesture and the whole history. */
    public void clear() {
        abort();
        history.clear();
    }
}
