/*
 * Holds one immutable condition a player must meet to earn a title, made of a kind, a target id
 * string and a numeric amount. Factory methods build each kind. met compares current against the
 * amount, and current reads the value from PlayerProgress, the track definitions and the
 * configured mastery cap. describe and targetName build translatable display text, and the with
 * methods return edited copies for building requirements step by step. Kind lists the condition
 * types with flags telling which fields apply.
 */
package com.brarira.ascend.title;

import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.mastery.Masteries;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

public record TitleRequirement(TitleRequirement.Kind kind, String target, double amount) {
    /**
     * Turns a null kind into NONE and a null target into an empty string, so later switches and
     * lookups never see null. The amount passes through unchanged here.
     */
    public TitleRequirement {
        kind = kind == null ? TitleRequirement.Kind.NONE : kind;
        target = target == null ? "" : target;
    }

    public static final TitleRequirement NONE = new TitleRequirement(TitleRequirement.Kind.NONE, "", 0.0);

    /**
     * An amount of 1.0 matches current, which yields 1 for a capped track and 0 otherwise.
     */
    public static TitleRequirement maxed(String trackId) {
        return new TitleRequirement(TitleRequirement.Kind.TRACK_MAXED, trackId, 1.0);
    }

    public static TitleRequirement masteriesMaxed(int count) {
        return new TitleRequirement(TitleRequirement.Kind.MASTERIES_MAXED, "", (double) count);
    }

    public static TitleRequirement skillsMaxed(int count) {
        return new TitleRequirement(TitleRequirement.Kind.SKILLS_MAXED, "", (double) count);
    }

    public static TitleRequirement tracksMaxed(int count) {
        return new TitleRequirement(TitleRequirement.Kind.TRACKS_MAXED, "", (double) count);
    }

    public static TitleRequirement maxLevel() {
        return new TitleRequirement(TitleRequirement.Kind.MAX_LEVEL, "", 1.0);
    }

    public static TitleRequirement attribute(ResourceLocation attribute, int points) {
        // Stores the attribute id as a string. current and targetName parse it back with tryParse.
        return new TitleRequirement(TitleRequirement.Kind.ATTRIBUTE_POINTS, attribute.toString(), (double) points);
    }

    public static TitleRequirement invested(int points) {
        return new TitleRequirement(TitleRequirement.Kind.TOTAL_INVESTED, "", (double) points);
    }

    public static TitleRequirement nodes(int taken) {
        return new TitleRequirement(TitleRequirement.Kind.NODES_TAKEN, "", (double) taken);
    }

    public static TitleRequirement lifetimeExp(double exp) {
        return new TitleRequirement(TitleRequirement.Kind.LIFETIME_EXP, "", exp);
    }

    public static TitleRequirement deaths(int deaths) {
        return new TitleRequirement(TitleRequirement.Kind.DEATHS, "", (double) deaths);
    }

    public static TitleRequirement deathsBelow(int deaths) {
        // met checks this kind with <=, so deathsBelow(3) accepts anywhere from 0 to 3 deaths.
        return new TitleRequirement(TitleRequirement.Kind.DEATHS_BELOW, "", (double) deaths);
    }

    public static TitleRequirement damage(double amount) {
        return new TitleRequirement(TitleRequirement.Kind.DAMAGE_DEALT, "", amount);
    }

    public static TitleRequirement alive(int minutes) {
        return new TitleRequirement(TitleRequirement.Kind.TIME_ALIVE, "", (double) minutes);
    }

    public boolean met(PlayerProgress progress) {
        if (this.kind == TitleRequirement.Kind.NONE) {
            return true;
        } else if (progress == null) {
            return false;
        } else {
            // Every other kind needs current to reach max(1, amount), so an amount of 0 still
            // needs 1. For example, deaths(0) is met only after one death.
            return this.kind == TitleRequirement.Kind.DEATHS_BELOW
                    ? (double) progress.deaths() <= this.amount
                    : this.current(progress) >= Math.max(1.0, this.amount);
        }
    }

    public double current(PlayerProgress progress) {
        if (progress == null) {
            return 0.0;
        } else {
            return switch (this.kind) {
                // NONE reports 1 so that its progress shows as complete.
                case NONE -> 1.0;
                case TRACK_MAXED -> {
                    Track track = TrackDefinitions.byId(this.target);
                    // An unknown track id yields 0 rather than failing.
                    yield track != null && atCap(progress, track) ? 1.0 : 0.0;
                }
                // Masteries count combat tracks only, skills count non-combat tracks only, and
                // TRACKS_MAXED counts both, as chosen by the two flags passed to countMaxed.
                case MASTERIES_MAXED -> (double) countMaxed(progress, true, false);
                case SKILLS_MAXED -> (double) countMaxed(progress, false, true);
                case TRACKS_MAXED -> (double) countMaxed(progress, true, true);
                case MAX_LEVEL -> progress.atMaxLevel() ? 1.0 : 0.0;
                case ATTRIBUTE_POINTS -> {
                    ResourceLocation id = ResourceLocation.tryParse(this.target);
                    // A target that does not parse counts as 0 points.
                    yield id == null ? 0.0 : (double) progress.spent(id);
                }
                case TOTAL_INVESTED -> (double) progress.totalInvested();
                case NODES_TAKEN -> {
                    int taken = 0;
                    // Adds up the spent mastery points of every defined track.
                    for (Track t : TrackDefinitions.all()) {
                        taken += progress.mastery().spentPoints(t);
                    }
                    yield (double) taken;
                }
                case LIFETIME_EXP -> progress.lifetimeExp();
                case DEATHS -> (double) progress.deaths();
                case DEATHS_BELOW -> (double) progress.deaths();
                case DAMAGE_DEALT -> progress.damageDealt();
                case TIME_ALIVE -> progress.aliveMinutes();
                case PLAYER_LEVEL -> (double) progress.level();
            };
        }
    }

    private static boolean atCap(PlayerProgress progress, Track track) {
        // A track counts as capped once its mastery level reaches the configured maximum, and the
        // config is read on each call.
        return progress.mastery().level(track) >= AscendConfig.masteryMaxLevel();
    }

    private static int countMaxed(PlayerProgress progress, boolean combat, boolean skills) {
        int maxed = 0;
        for (Track track : TrackDefinitions.all()) {
            // Whether the track is combat decides which of the two flags must be true for it to
            // count.
            boolean isCombat = Masteries.isCombatId(track.id());
            if ((isCombat ? combat : skills) && atCap(progress, track)) {
                maxed++;
            }
        }
        return maxed;
    }

    public Component describe() {
        // The key comes from the kind's lowercase name. For example, TRACK_MAXED gives
        // screen.ascend.title.req.track_maxed.
        String key = "screen.ascend.title.req." + this.kind.key();
        return switch (this.kind) {
            case NONE, MAX_LEVEL -> Component.translatable(key);
            case TRACK_MAXED -> Component.translatable(key, this.targetName());
            // Attribute text shows the raw amount, while the default branch shows max(1, amount)
            // to match the threshold that met applies.
            case ATTRIBUTE_POINTS -> Component.translatable(key, number(this.amount), this.targetName());
            default -> Component.translatable(key, number(Math.max(1.0, this.amount)));
        };
    }

    public Component targetName() {
        if (this.kind == TitleRequirement.Kind.TRACK_MAXED) {
            Track track = TrackDefinitions.byId(this.target);
            // Falls back to the raw id when no track has that id.
            return track == null ? Component.literal(this.target) : track.title();
        } else if (this.kind == TitleRequirement.Kind.ATTRIBUTE_POINTS) {
            ResourceLocation id = ResourceLocation.tryParse(this.target);
            Attribute attribute = id == null ? null : BuiltInRegistries.ATTRIBUTE.get(id);
            // An unregistered attribute shows the path part of its id, or the raw target if it
            // does not parse as an id.
            return attribute == null ? Component.literal(id == null ? this.target : id.getPath()) : Component.translatable(attribute.getDescriptionId());
        } else {
            return Component.empty();
        }
    }

    public static String number(double value) {
        // Whole finite values print without decimals, so 5.0 gives "5", while others get one
        // decimal, so 2.5 gives "2.5".
        return value == Math.floor(value) && !Double.isInfinite(value) ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.1f", value);
    }

    public TitleRequirement withKind(TitleRequirement.Kind newKind) {
        return new TitleRequirement(newKind, this.target, this.amount);
    }

    public TitleRequirement withTarget(String newTarget) {
        return new TitleRequirement(this.kind, newTarget, this.amount);
    }

    public TitleRequirement withAmount(double newAmount) {
        // Clamps negative amounts to 0.
        return new TitleRequirement(this.kind, this.target, Math.max(0.0, newAmount));
    }

    /**
     * targeted is true for TRACK_MAXED and ATTRIBUTE_POINTS, the two kinds whose target string
     * current and targetName read.
     */
    public static enum Kind {
        NONE(false, false),
        TRACK_MAXED(true, false),
        MASTERIES_MAXED(false, true),
        SKILLS_MAXED(false, true),
        TRACKS_MAXED(false, true),
        MAX_LEVEL(false, false),
        ATTRIBUTE_POINTS(true, true),
        TOTAL_INVESTED(false, true),
        NODES_TAKEN(false, true),
        LIFETIME_EXP(false, true),
        DEATHS(false, true),
        DEATHS_BELOW(false, false),
        DAMAGE_DEALT(false, true),
        TIME_ALIVE(false, true),
        PLAYER_LEVEL(false, true);

        private final boolean targeted;
        private final boolean counted;

        Kind(boolean targeted, boolean counted) {
            this.targeted = targeted;
            this.counted = counted;
        }

        public boolean targeted() {
            return this.targeted;
        }

        public boolean counted() {
            return this.counted;
        }

        public String key() {
            return this.name().toLowerCase(Locale.ROOT);
        }

        public TitleRequirement.Kind next() {
            // Wraps from PLAYER_LEVEL back to NONE.
            return values()[(this.ordinal() + 1) % values().length];
        }

        /**
         * Matching ignores case. A null or unmatched name gives NONE.
         */
        public static TitleRequirement.Kind of(String name) {
            if (name != null) {
                for (TitleRequirement.Kind kind : values()) {
                    if (kind.name().equalsIgnoreCase(name)) {
                        return kind;
                    }
                }
            }
            return NONE;
        }
    }
}
