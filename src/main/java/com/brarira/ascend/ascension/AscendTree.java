package com.brarira.ascend.ascension;

import java.util.ArrayList;
import java.util.List;

/**
 * The materialized ascension tree: an immutable snapshot of {@link AscendNode}
 * records.
 */
public record AscendTree(List<AscendNode> nodes) {
    /**
     * Copies into an immutable list, so the tree cannot be changed through the list passed in.
     */
    public AscendTree {
        nodes = nodes == null ? List.of() : List.copyOf(nodes);
    }

    /** An empty tree, used before any tree is loaded or defined. */
    public static AscendTree empty() {
        return new AscendTree(List.of());
    }

    /** Whether the tree holds any nodes. */
    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    /** The node with the given id, or {@code null}. */
    public AscendNode node(String id) {
        if (id == null) {
            return null;
        }
        for (AscendNode node : nodes) {
            if (node.id().equals(id)) {
                return node;
            }
        }
        return null;
    }

    /** Every node that requires nothing. */
    public List<AscendNode> roots() {
        List<AscendNode> roots = new ArrayList<>();
        for (AscendNode node : nodes) {
            if (node.isRoot()) {
                roots.add(node);
            }
        }
        return roots;
    }

    /**
     * Every prerequisite link as a {@code [from, to]} pair, both ends guaranteed
     * present, so edges can be drawn against node positions without any lookups.
     */
    public List<AscendNode[]> edges() {
        List<AscendNode[]> edges = new ArrayList<>();
        for (AscendNode node : nodes) {
            for (String required : node.requires()) {
                // Requirements naming an absent node are skipped, not drawn.
                AscendNode from = node(required);
                if (from != null) {
                    edges.add(new AscendNode[] {from, node});
                }
            }
        }
        return edges;
    }

    /** The outermost ring present, so the view can fit the tree to its bounds. */
    public int radius() {
        // Starts at 0, so an empty tree reports radius 0.
        int radius = 0;
        for (AscendNode node : nodes) {
            radius = Math.max(radius, node.ring());
        }
        return radius;
    }

    /** Sum of every node's cost, the ascension points needed to buy the whole tree. */
    public int totalCost() {
        // An int sum that is not guarded against overflow; costs are clamped to 0 or more by
        // AscendNode.
        int total = 0;
        for (AscendNode node : nodes) {
            total += node.cost();
        }
        return total;
    }
}
