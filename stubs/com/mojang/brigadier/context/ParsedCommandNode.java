// Stand-in for Mojang brigadier (host code, not part of Ascend): plain working replacement.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/**
 * This record has only node(); brigadier names that accessor getNode().
 */
public record ParsedCommandNode<S>(CommandNode<S> node, StringRange range) {

    public StringRange getRange() { return range; }
}
