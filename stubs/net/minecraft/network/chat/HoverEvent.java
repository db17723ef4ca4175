// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.network.chat;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.world.entity.EntityType;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> action) { return this.action == action ? (T) value : null; }

    @Override public boolean equals(Object o) {
        return this == o || (o instanceof HoverEvent h && action == h.action && Objects.equals(value, h.value));
    }

    @Override public int hashCode() { return 31 * action.hashCode() + Objects.hashCode(value); }

    @Override public String toString() { return "HoverEvent{action=" + action + ", value='" + value + "'}"; }

    public static class Action<T> {
        public static final Action<EntityTooltipInfo> SHOW_ENTITY = new Action<>("show_entity", true);

        private final String name;
        /**
         * Stored but never read in this stub; in Minecraft, Action exposes this flag through
         * isAllowedFromServer.
         */
        private final boolean allowFromServer;

        public Action(String name, boolean allowFromServer) {
            this.name = name;
            this.allowFromServer = allowFromServer;
        }

        public String getSerializedName() { return name; }

        @Override public String toString() { return "<action " + name + ">"; }
    }

    public static class EntityTooltipInfo {
        public final EntityType<?> type;
        public final UUID id;
        public final Optional<Component> name;

        public EntityTooltipInfo(EntityType<?> type, UUID id, Component name) {
            this(type, id, Optional.ofNullable(name));
        }

        public EntityTooltipInfo(EntityType<?> type, UUID id, Optional<Component> name) {
            this.type = type;
            this.id = id;
            this.name = name;
        }

        @Override public boolean equals(Object o) {
            return this == o || (o instanceof EntityTooltipInfo e && type == e.type && id.equals(e.id) && name.equals(e.name));
        }

        @Override public int hashCode() { return Objects.hash(type, id, name); }
    }
}
