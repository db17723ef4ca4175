package com.brarira.ascend.track;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

//<p>One node on a tree. A node has a single parent and can open more than one child;
// a node with no parent is a starting point for its tree.
public record TrackNode(String id, String parent, int levelRequirement, String name, String description,
                        ResourceLocation icon, List<Grant> grants, String command, List<String> requires,
                        int ring, float angle) {

    //<p>A node with no requires gates, at ring 0 and angle 0.
    public TrackNode(String id, String parent, int levelRequirement, String name, String description,
                     ResourceLocation icon, List<Grant> grants, String command) {
        this(id, parent, levelRequirement, name, description, icon, grants, command, List.of(), 0, 0.0f);
    }

    //<p>A node with no command.
    public TrackNode(String id, String parent, int levelRequirement, String name, String description,
                     ResourceLocation icon, List<Grant> grants) {
        this(id, parent, levelRequirement, name, description, icon, grants, "");
    }

    //<p>{@code command} is a slash command, with or without the leading slash. Empty
    // (the default) runs nothing.
    //<p>{@code requires} is the other nodes that open this one besides its {@code parent}.
    //<p>{@code ring} and {@code angle} place the node on the radial web; the ring is never negative.
    public TrackNode {
        // A null command becomes empty so hasCommand and TrackCommands never see null.
        command = command == null ? "" : command;
        // The copy makes requires immutable and detached from the caller's list; null becomes an
        // empty list.
        requires = requires == null ? List.of() : List.copyOf(requires);
        // A negative ring is clamped to 0; angle is kept as given.
        ring = Math.max(0, ring);
    }

    //<p>The full set of nodes that open this one: the tree's {@code parent} (when set) plus
    // every node in {@code requires}, de-duplicated. A root can still have requires, so they
    // are included even at the root. Order is parent first, then requires.
    public List<String> openers() {
        if (requires.isEmpty()) {
            // Fast path for the common case of a tree parent only, with no list to de-duplicate.
            return isRoot() ? List.of() : List.of(parent);
        }
        List<String> openers = new ArrayList<>();
        if (!isRoot()) {
            openers.add(parent);
        }
        for (String required : requires) {
            // Skips a require that repeats the parent or an earlier require, so ["a","a"] under
            // parent "a" gives just ["a"].
            if (!openers.contains(required)) {
                openers.add(required);
            }
        }
        // Unlike the fast path, this list is mutable.
        return openers;
    }

    //<p>True if nothing opens this node: no parent and no requires.
    public boolean isWebRoot() {
        return openers().isEmpty();
    }

    //<p>A copy of this node moved to a new position on the web.
    public TrackNode withPosition(int newRing, float newAngle) {
        return new TrackNode(id, parent, levelRequirement, name, description, icon, grants, command,
                requires, newRing, newAngle);
    }

    //<p>A copy of this node re-parented to {@code newParent} (null or an empty string makes it a root).
    public TrackNode withParent(String newParent) {
        // Null is turned into "" here; an empty string is what root() uses too, and isRoot treats
        // both as no parent.
        return new TrackNode(id, newParent == null ? "" : newParent, levelRequirement, name, description,
                icon, grants, command, requires, ring, angle);
    }

    //<p>A copy of this node with its requires replaced by {@code newRequires}. Pass an empty
    // list to clear every gate.
    public TrackNode withRequires(List<String> newRequires) {
        return new TrackNode(id, parent, levelRequirement, name, description, icon, grants, command,
                newRequires, ring, angle);
    }

    //<p>True if this node has a command.
    public boolean hasCommand() {
        return !command.isEmpty();
    }

    //<p>A copy of this node with its command replaced.
    public TrackNode withCommand(String newCommand) {
        // A null newCommand becomes empty in the compact constructor.
        return new TrackNode(id, parent, levelRequirement, name, description, icon, grants, newCommand,
                requires, ring, angle);
    }

    //<p>A stat and an amount. {@code percent} means the amount is a fraction;
    // otherwise it is a flat amount.
    public record Grant(ResourceLocation attributeId, double amount, boolean percent) {

        public Attribute attribute() {
            // A null id gives a null attribute instead of a registry lookup failure; callers must
            // handle null.
            return attributeId == null ? null : BuiltInRegistries.ATTRIBUTE.get(attributeId);
        }
    }

    //<p>A node with no parent.
    public boolean isRoot() {
        // Both null and empty count as no parent, since the canonical constructor does not
        // normalise parent.
        return parent == null || parent.isEmpty();
    }

    //<p>Name and description are language keys or literal text; see {@link TrackText#of}.
    public Component title() {
        return TrackText.of(name);
    }

    public Component summary() {
        return TrackText.of(description);
    }

    public Item iconItem() {
        return TrackText.item(icon);
    }

    public static TrackNode root(String id, int levelRequirement, String name, String description,
                                 ResourceLocation icon, List<Grant> grants) {
        // Roots carry the empty-string parent and no command.
        return new TrackNode(id, "", levelRequirement, name, description, icon, grants, "");
    }

    public static Grant flat(ResourceLocation attribute, double amount) {
        return new Grant(attribute, amount, false);
    }

    public static Grant percent(ResourceLocation attribute, double fraction) {
        return new Grant(attribute, fraction, true);
    }
}
