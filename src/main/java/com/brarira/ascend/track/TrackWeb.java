package com.brarira.ascend.track;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lays a track out as a radial web: parents are derived from the open-leads,
 * and milestones are placed on rings around the centre, each branch getting
 * a share of its parent's arc by leaf count. Milestones no root reaches are
 * parked on an outer ring.
 */
public final class TrackWeb {

    private TrackWeb() {}

    /** Whether no milestone has been placed beyond the centre ring. */
    public static boolean unplaced(Track track) {
        for (TrackNode node : track.nodes()) {
            if (node.ring() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Re-points every milestone's parent: a milestone reachable from the roots through
     * the open-leads keeps its authored parent if that parent was already reached, and
     * otherwise takes the milestone by which it was first reached. Roots and unreached
     * milestones get no parent.
     */
    public static List<TrackNode> flatten(Track track) {
        // Breadth-first out from the roots, so each milestone is first
        // seen along the shortest chain.
        Map<String, String> parent = new LinkedHashMap<>();
        Set<String> seen = new HashSet<>();
        Deque<String> frontier = new ArrayDeque<>();

        for (TrackNode node : track.nodes()) {
            if (node.isWebRoot()) {
                parent.put(node.id(), "");
                seen.add(node.id());
                frontier.add(node.id());
            }
        }
        // With no explicit web roots, the first milestone is used as the root so a non-empty track
        // always has a start.
        if (seen.isEmpty() && !track.nodes().isEmpty()) {
            TrackNode first = track.nodes().get(0);
            parent.put(first.id(), "");
            seen.add(first.id());
            frontier.add(first.id());
        }

        while (!frontier.isEmpty()) {
            String current = frontier.poll();
            for (TrackNode node : track.nodes()) {
                // Only a milestone listing the current one among its openers is reached from it,
                // and each is reached at most once.
                if (seen.contains(node.id()) || !node.openers().contains(current)) {
                    continue;
                }
                // Keep an authored parent only when it was already reached.
                boolean authored = !node.isRoot() && seen.contains(node.parent());
                // Because the authored parent must already be seen, every chosen parent is reached
                // before its child and no cycle can form.
                parent.put(node.id(), authored ? node.parent() : current);
                seen.add(node.id());
                frontier.add(node.id());
            }
        }

        List<TrackNode> out = new ArrayList<>();
        for (TrackNode node : track.nodes()) {
            out.add(node.withParent(parent.getOrDefault(node.id(), "")));
        }
        return out;
    }

    /**
     * Places every milestone onto a ring and an angle. A single root sits at the
     * centre with its children on the first ring; several roots share the first
     * ring. Each branch gets arc in proportion to its leaf count. Milestones not
     * reached are put on ring {@code nodes().size()} at angle 0.
     */
    public static List<TrackNode> arrange(Track track) {
        List<TrackNode> roots = track.roots();
        // With no roots nothing is placed and positions are returned unchanged.
        if (roots.isEmpty()) {
            return track.nodes();
        }
        Map<String, Integer> ring = new LinkedHashMap<>();
        Map<String, Float> arc = new LinkedHashMap<>();
        boolean singleCentre = roots.size() == 1;

        if (singleCentre) {
            TrackNode centre = roots.get(0);
            ring.put(centre.id(), 0);
            arc.put(centre.id(), 0.0F);
            // The centre is marked seen up front so a child that leads back to it is not laid out
            // again.
            spread(track, track.children(centre.id()), 1, 0.0, 360.0, ring, arc, new HashSet<>(Set.of(centre.id())));
        } else {
            spread(track, roots, 1, 0.0, 360.0, ring, arc, new HashSet<>());
        }

        List<TrackNode> out = new ArrayList<>();
        for (TrackNode node : track.nodes()) {
            Integer depth = ring.get(node.id());
            // Unreached milestones take ring nodes().size(), one past any depth a chain of
            // distinct milestones could reach.
            out.add(node.withPosition(depth == null ? track.nodes().size() : depth,
                    depth == null ? 0.0F : arc.getOrDefault(node.id(), 0.0F)));
        }
        return out;
    }

    /**
     * Lays {@code row} out on ring {@code depth}, the siblings sharing the arc
     * {@code [start, start + arc]} by leaf count, and recurses into each one's
     * own children. Already placed milestones keep their slice but are skipped.
     */
    private static void spread(Track track, List<TrackNode> row, int depth, double start, double arc,
                               Map<String, Integer> ring, Map<String, Float> arcOf, Set<String> seen) {
        if (row.isEmpty() || arc <= 0.0) {
            return;
        }
        int total = 0;
        for (TrackNode node : row) {
            // Each leaf count starts a fresh seen set, so shared descendants are counted once per
            // branch that reaches them.
            total += leaves(track, node, new HashSet<>());
        }
        if (total <= 0) {
            // Guards the divide below; leaves never returns less than 1, so this only matters for
            // an empty sum.
            total = row.size();
        }
        double cursor = start;
        for (TrackNode node : row) {
            // Two siblings with 3 and 1 leaves in a 360 degree arc get 270 and 90 degrees.
            double share = arc * leaves(track, node, new HashSet<>()) / total;
            // A milestone already placed still uses up its slice so later siblings keep their
            // angles.
            if (!seen.add(node.id())) {
                cursor += share;
                continue;
            }
            ring.put(node.id(), depth);
            // The milestone sits at the middle of its slice, e.g. a 90 degree slice starting at
            // 270 is placed at 315.
            arcOf.put(node.id(), (float) wrap(cursor + share / 2.0));
            spread(track, track.children(node.id()), depth + 1, cursor, share, ring, arcOf, seen);
            cursor += share;
        }
    }

    private static int leaves(Track track, TrackNode node, Set<String> seen) {
        if (!seen.add(node.id())) {
            // A milestone met again counts as one leaf, which stops cycles from recursing forever.
            return 1;
        }
        List<TrackNode> children = track.children(node.id());
        if (children.isEmpty()) {
            return 1;
        }
        int count = 0;
        for (TrackNode child : children) {
            count += leaves(track, child, seen);
        }
        return count;
    }

    private static double wrap(double angle) {
        double out = angle % 360.0;
        // Java's remainder keeps the sign of the dividend, so -30 becomes 330.
        return out < 0.0 ? out + 360.0 : out;
    }
}
