// Stand-in for the Simply Tooltips mod API (host code, not part of Ascend): plain working replacement.
package net.sweenus.simplytooltips.api;

import java.util.List;

public class UpgradeSection {
    public final String header;
    public final List<String> lines;

    public UpgradeSection(String header, List<String> lines) {
        this.header = header;
        this.lines = List.copyOf(lines);
    }
}
