// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.bus.api;

public abstract class Event {
    /** Backs ICancellableEvent's default methods. */
    boolean canceled;

    protected Event() {}
}
