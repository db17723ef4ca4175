package com.brarira.ascend.client;

import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SRefundPointsPacket;
import com.brarira.ascend.network.C2SSpendPointsPacket;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/** Client progression working copy: synced server state plus the pending spend/refund batches. */
public final class ClientProgress {

    private static final PlayerProgress PROGRESS = new PlayerProgress();

    /** Pending spends: points per attribute that the screen shows but hasn't sent yet. */
    private static final Map<ResourceLocation, Integer> PENDING_SPEND = new LinkedHashMap<>();
    /** Pending refunds: points to return to the pool on confirm. */
    private static final Map<ResourceLocation, Integer> PENDING_REFUND = new LinkedHashMap<>();

    /** How many points each spend/refund click moves. */
    public enum Step {
        ONE(1),
        TWO(2),
        FIVE(5),
        TEN(10),
        /**
         * Loops stop early once the pool or cap runs out, so MAX never iterates anywhere near its
         * full value.
         */
        MAX(Integer.MAX_VALUE);

        private final int amount;

        Step(int amount) { this.amount = amount; }

        /** The per-click magnitude; {@link #MAX} instead means whatever the pool or the cap allows. */
        public int amount() { return amount; }

        /** The translated button face. */
        public String label() {
            return this == MAX ? Component.translatable("screen.ascend.step.max").getString()
                    : Component.translatable("screen.ascend.step.times", amount).getString();
        }

        /**
         * The steps wrap around: after MAX comes ONE, and before ONE comes MAX.
         */
        public Step next() { return values()[(ordinal() + 1) % values().length]; }

        public Step previous() { return values()[(ordinal() + values().length - 1) % values().length]; }
    }

    /** Static, so the selected step survives the screen being rebuilt. */
    private static Step step = Step.ONE;

    private ClientProgress() {}

    public static Step step() {
        return step;
    }

    public static void cycleStep(boolean forward) {
        step = forward ? step.next() : step.previous();
    }

    /** Full sync from the server. Any staged allocation is decided against the pool it read -
     *  if that pool has since changed underneath it, the batch is stale rather than safe. */
    public static void apply(CompoundTag tag) {
        if (tag == null) return;
        // The pool, the refundable total and the staged attributes are captured before the load so
        // they can be compared with the new state afterwards.
        int pool = PROGRESS.skillPoints();
        int refundable = PROGRESS.refundablePoints();
        Map<ResourceLocation, Integer> spent = stagedInvestments();

        PROGRESS.load(tag);

        if (pool != PROGRESS.skillPoints()
                || refundable != PROGRESS.refundablePoints()
                || movedUnderneath(spent)) {
            // The staged batch was decided against the old figures, so when they change it is
            // dropped rather than sent.
            clearPending();
        }
    }

    /** Every attribute a batch touches, with its committed investment. */
    private static Map<ResourceLocation, Integer> stagedInvestments() {
        Map<ResourceLocation, Integer> staged = new LinkedHashMap<>();
        PENDING_SPEND.keySet().forEach(id -> staged.put(id, PROGRESS.spent(id)));
        PENDING_REFUND.keySet().forEach(id -> staged.put(id, PROGRESS.spent(id)));
        return staged;
    }

    /** True if any attribute the batch read has moved without the batch. */
    private static boolean movedUnderneath(Map<ResourceLocation, Integer> before) {
        for (Map.Entry<ResourceLocation, Integer> entry : before.entrySet()) {
            if (PROGRESS.spent(entry.getKey()) != entry.getValue()) return true;
        }
        return false;
    }

    public static PlayerProgress get() {
        return PROGRESS;
    }

    /** Net pending change: +N spent, -N refund. */
    public static int pendingDelta(Attribute attribute) {
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
        if (id == null) return 0;
        return PENDING_SPEND.getOrDefault(id, 0) - PENDING_REFUND.getOrDefault(id, 0);
    }

    /** Total investment shown on screen = committed + pending. */
    public static int previewInvestment(Attribute attribute) {
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
        if (id == null) return 0;
        return PROGRESS.spent(id) + pendingDelta(attribute);
    }

    /** Skill points left after pending spends and refunds. */
    public static int availablePoints() {
        // Pending refunds give points back to the pool, so they count toward what is available
        // right away.
        return PROGRESS.skillPoints() - totalAllocated(PENDING_SPEND) + totalAllocated(PENDING_REFUND);
    }

    /**
     * Points that can still be refunded: the banked total, less what pending refunds
     * already claim.
     */
    public static int refundablePoints() {
        return PROGRESS.refundablePoints() - totalAllocated(PENDING_REFUND);
    }

    /** True if any pending allocations or refunds exist. */
    public static boolean hasPending() {
        return !PENDING_SPEND.isEmpty() || !PENDING_REFUND.isEmpty();
    }

    /** Number of pending ops (spends + refunds). */
    public static int pendingCount() {
        return totalAllocated(PENDING_SPEND) + totalAllocated(PENDING_REFUND);
    }

    /**
     * Stages a spend of one point, unless the attribute is at its cap. If a pending refund
     * exists for this attribute, cancels it instead - the refund-then-spend round trip has no
     * net effect.
     */
    public static boolean allocate(Attribute attribute) {
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
        // Vanilla attributes not in the registry yield a null id and cannot be staged.
        if (id == null || availablePoints() <= 0) return false;
        if (previewInvestment(attribute) >= PlayerProgress.maxInvestment(attribute)) return false;
        // Spending on an attribute with a pending refund cancels one refunded point instead of
        // staging a spend, so the same attribute never holds both a spend and a refund from a
        // single click.
        if (decrement(PENDING_REFUND, id)) return true;
        PENDING_SPEND.merge(id, 1, Integer::sum);
        return true;
    }

    /** Stages the selected {@link Step} in spends - up to its magnitude, or to whatever the pool
     *  or the attribute's cap allow. Returns how many were taken. */
    public static int allocateStep(Attribute attribute) {
        int taken = 0;
        for (int i = 0; i < step.amount(); i++) {
            if (!allocate(attribute)) break;
            taken++;
        }
        return taken;
    }

    /** Stages the selected {@link Step} in deallocations - up to its magnitude, or until nothing
     *  more can be cancelled or refunded. Returns how many were taken. */
    public static int deallocateStep(Attribute attribute) {
        int taken = 0;
        for (int i = 0; i < step.amount(); i++) {
            if (!deallocate(attribute)) break;
            taken++;
        }
        return taken;
    }

    /**
     * How much a step click on this attribute would move - possibly fewer than the step size, or
     * none at all.
     */
    public static int stepPreview(Attribute attribute, boolean spending) {
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
        if (id == null) return 0;
        int headroom = spending
                ? Math.min(availablePoints(), PlayerProgress.maxInvestment(attribute) - previewInvestment(attribute))
                : PENDING_SPEND.getOrDefault(id, 0)
                + (AscendConfig.allowRefund() ? Math.min(PROGRESS.spent(id) - PENDING_REFUND.getOrDefault(id, 0), refundablePoints()) : 0);
        // The result is clamped at zero, so it is never negative even when the attribute is
        // already over its cap.
        return Math.max(0, Math.min(step.amount(), headroom));
    }

    /** Cancels a pending spend if one exists, otherwise stages a refund of a committed point. */
    public static boolean deallocate(Attribute attribute) {
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
        if (id == null || previewInvestment(attribute) <= 0) return false;
        // A pending spend is cancelled before a refund is considered, so refunds only ever touch
        // committed points.
        if (decrement(PENDING_SPEND, id)) return true;
        if (!AscendConfig.allowRefund() || refundablePoints() <= 0) return false;
        PENDING_REFUND.merge(id, 1, Integer::sum);
        return true;
    }

    /** True if minus would do something: cancel a pending spend, or refund a committed point. */
    public static boolean canDeallocate(Attribute attribute) {
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
        if (id == null) return false;
        if (PENDING_SPEND.getOrDefault(id, 0) > 0) return true;
        // Mirrors deallocate without changing anything, so the button state matches what a click
        // would do.
        return AscendConfig.allowRefund() && previewInvestment(attribute) > 0 && refundablePoints() > 0;
    }

    /**
     * Net pending move per attribute, spends as positive and refunds as negative; attributes
     * whose moves cancel out are left out.
     */
    public static Map<Attribute, Integer> pendingBreakdown() {
        Map<Attribute, Integer> moves = new LinkedHashMap<>();
        PENDING_SPEND.forEach((id, n) -> merge(moves, id, n));
        PENDING_REFUND.forEach((id, n) -> merge(moves, id, -n));
        // Spends and refunds on the same attribute cancel each other out here.
        moves.values().removeIf(n -> n == 0);
        return moves;
    }

    /** Folds one batch entry into the breakdown, resolving the id to its attribute. */
    private static void merge(Map<Attribute, Integer> moves, ResourceLocation id, int delta) {
        Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(id);
        if (attribute != null) moves.merge(attribute, delta, Integer::sum);
    }

    /** Cancels all pending ops without sending anything to the server. */
    public static void clearPending() {
        PENDING_SPEND.clear();
        PENDING_REFUND.clear();
    }

    /** Sends both stages as sequential packets - refunds first, then spends. */
    public static void confirm() {
        if (!PENDING_REFUND.isEmpty()) {
            // Refunds are sent first, so the points they return are in the pool before the spends
            // that may rely on them arrive. Copies are sent so later edits to the pending maps do
            // not alter packets already built.
            AscendNetwork.toServer(new C2SRefundPointsPacket(new LinkedHashMap<>(PENDING_REFUND)));
        }
        if (!PENDING_SPEND.isEmpty()) {
            AscendNetwork.toServer(new C2SSpendPointsPacket(new LinkedHashMap<>(PENDING_SPEND)));
        }
    }

    /** Decrements a per-attribute count map; returns {@code true} if a unit was actually removed. */
    private static boolean decrement(Map<ResourceLocation, Integer> map, ResourceLocation id) {
        Integer current = map.get(id);
        if (current == null || current <= 0) return false;
        if (current == 1) {
            // Entries are removed when they reach zero, so an empty map really means nothing is
            // pending.
            map.remove(id);
        } else {
            map.put(id, current - 1);
        }
        return true;
    }

    /** Sums the values in a per-attribute count map. */
    private static int totalAllocated(Map<ResourceLocation, Integer> map) {
        int total = 0;
        for (int n : map.values()) total += n;
        return total;
    }
}
