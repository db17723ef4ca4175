// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity;

/**
 * The game's enum also holds spawn caps and despawn distances.
 */
public enum MobCategory {
    MONSTER("monster", false), CREATURE("creature", true), AMBIENT("ambient", true), AXOLOTLS("axolotls", true),
    UNDERGROUND_WATER_CREATURE("underground_water_creature", true), WATER_CREATURE("water_creature", true),
    WATER_AMBIENT("water_ambient", true), MISC("misc", true);

    private final String name;
    private final boolean isFriendly;

    MobCategory(String name, boolean isFriendly) { this.name = name; this.isFriendly = isFriendly; }

    public String getName() { return name; }
    public String getSerializedName() { return name; }
    public boolean isFriendly() { return isFriendly; }
}
