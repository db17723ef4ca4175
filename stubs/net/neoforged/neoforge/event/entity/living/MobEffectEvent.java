// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
    protected final MobEffectInstance effectInstance;

    public MobEffectEvent(LivingEntity living, MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() { return effectInstance; }

    /** Asks whether an effect may be applied to the entity (posted from LivingEntity.canBeAffected, before Added). */
    public static class Applicable extends MobEffectEvent {
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity living, MobEffectInstance effectInstance) { super(living, effectInstance); }

        public void setResult(Result result) { this.result = result; }
        public Result getResult() { return result; }

        /** APPLY and DO_NOT_APPLY decide; DEFAULT leaves it to the game's own check. */
        public enum Result { APPLY, DO_NOT_APPLY, DEFAULT }
    }

    /** An effect is being added or updated on the entity (posted before it is stored). */
    public static class Added extends MobEffectEvent {
        /**
         * There is no getOldEffectInstance or getEffectSource here, unlike NeoForge.
         */
        private final MobEffectInstance oldEffectInstance;
        private final Entity source;

        public Added(LivingEntity living, MobEffectInstance oldEffectInstance, MobEffectInstance newEffectInstance, Entity source) {
            super(living, newEffectInstance);
            this.oldEffectInstance = oldEffectInstance;
            this.source = source;
        }
    }
}
