// Stand-in for the Simply Tooltips mod API (host code, not part of Ascend): plain working replacement.
package net.sweenus.simplytooltips.api;

public class ItemFrameProgress {
    public final int current;
    public final int max;

    public ItemFrameProgress(int current, int max) {
        this.current = current;
        this.max = max;
    }
}
