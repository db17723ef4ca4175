/*
 * Checks an undo history over a plain list, snapshotting it through a copying supplier and
 * restoring it through a clear-and-refill consumer. Each change is bracketed by begin and end. The
 * tests then check what undo restores, how many entries are kept and what clear drops.
 */
package com.brarira.ascend.client.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The editors' undo history: one entry per gesture that changed something. */
class UndoStackTest {
    private final List<String> state = new ArrayList<>(List.of("a"));
    /**
     * List.copyOf takes a snapshot that later adds to state cannot alter, so undo restores the
     * list as it stood at begin.
     */
    private final UndoStack<List<String>> undo = new UndoStack<>(() -> List.copyOf(state), s -> {
        state.clear();
        state.addAll(s);
    });

    private void gesture(String add) {
        undo.begin();
        if (add != null) state.add(add);
        undo.end();
    }

    @Test
    void aGestureIsRecordedOnlyWhenItChangedSomethingAndUndoesToWhereItBegan() {
        gesture(null);
        assertFalse(undo.canUndo());

        undo.begin();
        state.add("b");
        undo.begin(); // a nested begin keeps the first snapshot
        state.add("c");
        undo.end();
        assertTrue(undo.undo());
        assertEquals(List.of("a"), state);
        assertFalse(undo.undo());
    }

    @Test
    void undoDuringAGestureDropsItAndTheHistoryKeepsTheNewest64() {
        for (int i = 0; i < 70; i++) gesture("x" + i);
        undo.begin();
        state.add("open");
        // This pops the newest recorded gesture, the one that added x69, so the list goes from 72
        // items to 70; the open gesture's "open" is lost along with it.
        assertTrue(undo.undo());
        undo.end(); // already dropped: records nothing
        assertEquals(70, state.size()); // "a", x0..x68

        int undone = 1;
        while (undo.undo()) undone++;
        assertEquals(64, undone);
        assertEquals(7, state.size()); // "a", x0..x5

        gesture("y");
        undo.clear();
        assertFalse(undo.canUndo());
    }
}
