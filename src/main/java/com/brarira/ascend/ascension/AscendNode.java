package com.brarira.ascend.ascension;

import com.brarira.ascend.track.TrackNode;
import com.brarira.ascend.track.TrackText;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * One node of the ascension tree: what the node is called and depicted as,
 * where it sits (ring and angle), what it takes to buy, and what it grants.
 *
 * @param command optional command attached to this node; empty means none
 */
public record AscendNode(String id, List<String> requires, int cost, String name, String description,
        ResourceLocation icon, List<TrackNode.Grant> grants, String command, int ring, float angle) {
    /**
     * Normalizes inputs: null lists become empty immutable copies, a null command becomes empty,
     * and negative cost or ring clamp to 0.
     */
    public AscendNode {
        requires = requires == null ? List.of() : List.copyOf(requires);
        grants = grants == null ? List.of() : List.copyOf(grants);
        command = command == null ? "" : command;
        cost = Math.max(0, cost);
        ring = Math.max(0, ring);
    }

    /**
     * A node with no requirements is a root; sanitizing can turn a node into a root by stripping
     * links to missing ids.
     */
    public boolean isRoot() {
        return requires.isEmpty();
    }

    /** Whether this node carries a command. */
    public boolean hasCommand() {
        return !command.isEmpty();
    }

    /** Display name as a lang component. */
    public Component title() {
        return TrackText.of(name);
    }

    /** One-line summary as a lang component. */
    public Component summary() {
        return TrackText.of(description);
    }

    /** Item depicting the node on the tree. */
    public Item iconItem() {
        return TrackText.item(icon);
    }

    /** Copy placed somewhere else on the tree. */
    public AscendNode withPosition(int newRing, float newAngle) {
        // Goes through the canonical constructor, so the new ring is clamped to 0 or more like any
        // other.
        return new AscendNode(id, requires, cost, name, description, icon, grants, command, newRing, newAngle);
    }
}
