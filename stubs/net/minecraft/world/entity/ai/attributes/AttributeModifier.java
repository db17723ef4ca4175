// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, AttributeModifier.Operation operation) {
    public boolean is(ResourceLocation id) { return id.equals(this.id); }

    public enum Operation {
        ADD_VALUE("add_value", 0),
        ADD_MULTIPLIED_BASE("add_multiplied_base", 1),
        ADD_MULTIPLIED_TOTAL("add_multiplied_total", 2);

        private final String name;
        private final int id;

        Operation(String name, int id) { this.name = name; this.id = id; }
        public int id() { return id; }
        public String getSerializedName() { return name; }
        public static Operation byName(String name) {
            for (Operation o : values()) if (o.name.equals(name)) return o;
            // An unknown name falls back to ADD_VALUE here, while the game's codec rejects it.
            return ADD_VALUE;
        }
    }
}
