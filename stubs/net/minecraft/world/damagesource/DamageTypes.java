// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = key("in_fire");
    ResourceKey<DamageType> CAMPFIRE = key("campfire");
    ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> LAVA = key("lava");
    ResourceKey<DamageType> HOT_FLOOR = key("hot_floor");
    ResourceKey<DamageType> IN_WALL = key("in_wall");
    ResourceKey<DamageType> CRAMMING = key("cramming");
    ResourceKey<DamageType> DROWN = key("drown");
    ResourceKey<DamageType> STARVE = key("starve");
    ResourceKey<DamageType> CACTUS = key("cactus");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> FLY_INTO_WALL = key("fly_into_wall");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("fell_out_of_world");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> WITHER = key("wither");
    ResourceKey<DamageType> DRAGON_BREATH = key("dragon_breath");
    ResourceKey<DamageType> DRY_OUT = key("dry_out");
    ResourceKey<DamageType> SWEET_BERRY_BUSH = key("sweet_berry_bush");
    ResourceKey<DamageType> FREEZE = key("freeze");
    ResourceKey<DamageType> STALAGMITE = key("stalagmite");
    ResourceKey<DamageType> FALLING_BLOCK = key("falling_block");
    ResourceKey<DamageType> FALLING_ANVIL = key("falling_anvil");
    ResourceKey<DamageType> FALLING_STALACTITE = key("falling_stalactite");
    ResourceKey<DamageType> STING = key("sting");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = key("mob_attack_no_aggro");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> TRIDENT = key("trident");
    ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    ResourceKey<DamageType> SPIT = key("spit");
    ResourceKey<DamageType> FIREWORKS = key("fireworks");
    ResourceKey<DamageType> FIREBALL = key("fireball");
    ResourceKey<DamageType> UNATTRIBUTED_FIREBALL = key("unattributed_fireball");
    ResourceKey<DamageType> WITHER_SKULL = key("wither_skull");
    ResourceKey<DamageType> THROWN = key("thrown");
    ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    ResourceKey<DamageType> THORNS = key("thorns");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    ResourceKey<DamageType> SONIC_BOOM = key("sonic_boom");
    ResourceKey<DamageType> BAD_RESPAWN_POINT = key("bad_respawn_point");
    ResourceKey<DamageType> OUTSIDE_BORDER = key("outside_border");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> WIND_CHARGE = key("wind_charge");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** Fills the damage type registry (called by Bootstrap). */
    static void bootstrap(Registry<DamageType> registry) {
        // Each type here carries only a message id and exhaustion; Minecraft's types also set
        // difficulty scaling, effects and death message type.
        Registry.register(registry, IN_FIRE.location(), new DamageType("inFire", 0.1F));
        Registry.register(registry, CAMPFIRE.location(), new DamageType("inFire", 0.1F));
        Registry.register(registry, LIGHTNING_BOLT.location(), new DamageType("lightningBolt", 0.1F));
        Registry.register(registry, ON_FIRE.location(), new DamageType("onFire", 0.0F));
        Registry.register(registry, LAVA.location(), new DamageType("lava", 0.1F));
        Registry.register(registry, HOT_FLOOR.location(), new DamageType("hotFloor", 0.1F));
        Registry.register(registry, IN_WALL.location(), new DamageType("inWall", 0.0F));
        Registry.register(registry, CRAMMING.location(), new DamageType("cramming", 0.0F));
        Registry.register(registry, DROWN.location(), new DamageType("drown", 0.0F));
        Registry.register(registry, STARVE.location(), new DamageType("starve", 0.0F));
        Registry.register(registry, CACTUS.location(), new DamageType("cactus", 0.1F));
        Registry.register(registry, FALL.location(), new DamageType("fall", 0.0F));
        Registry.register(registry, FLY_INTO_WALL.location(), new DamageType("flyIntoWall", 0.0F));
        Registry.register(registry, FELL_OUT_OF_WORLD.location(), new DamageType("outOfWorld", 0.0F));
        Registry.register(registry, GENERIC.location(), new DamageType("generic", 0.0F));
        Registry.register(registry, MAGIC.location(), new DamageType("magic", 0.0F));
        Registry.register(registry, WITHER.location(), new DamageType("wither", 0.0F));
        Registry.register(registry, DRAGON_BREATH.location(), new DamageType("dragonBreath", 0.0F));
        Registry.register(registry, DRY_OUT.location(), new DamageType("dryout", 0.1F));
        Registry.register(registry, SWEET_BERRY_BUSH.location(), new DamageType("sweetBerryBush", 0.1F));
        Registry.register(registry, FREEZE.location(), new DamageType("freeze", 0.0F));
        Registry.register(registry, STALAGMITE.location(), new DamageType("stalagmite", 0.0F));
        Registry.register(registry, FALLING_BLOCK.location(), new DamageType("fallingBlock", 0.1F));
        Registry.register(registry, FALLING_ANVIL.location(), new DamageType("anvil", 0.1F));
        Registry.register(registry, FALLING_STALACTITE.location(), new DamageType("fallingStalactite", 0.1F));
        Registry.register(registry, STING.location(), new DamageType("sting", 0.1F));
        Registry.register(registry, MOB_ATTACK.location(), new DamageType("mob", 0.1F));
        Registry.register(registry, MOB_ATTACK_NO_AGGRO.location(), new DamageType("mob", 0.1F));
        Registry.register(registry, PLAYER_ATTACK.location(), new DamageType("player", 0.1F));
        Registry.register(registry, ARROW.location(), new DamageType("arrow", 0.1F));
        Registry.register(registry, TRIDENT.location(), new DamageType("trident", 0.1F));
        Registry.register(registry, MOB_PROJECTILE.location(), new DamageType("mob", 0.1F));
        Registry.register(registry, SPIT.location(), new DamageType("mob", 0.1F));
        Registry.register(registry, FIREWORKS.location(), new DamageType("fireworks", 0.1F));
        Registry.register(registry, FIREBALL.location(), new DamageType("fireball", 0.1F));
        Registry.register(registry, UNATTRIBUTED_FIREBALL.location(), new DamageType("onFire", 0.1F));
        Registry.register(registry, WITHER_SKULL.location(), new DamageType("witherSkull", 0.1F));
        Registry.register(registry, THROWN.location(), new DamageType("thrown", 0.1F));
        Registry.register(registry, INDIRECT_MAGIC.location(), new DamageType("indirectMagic", 0.0F));
        Registry.register(registry, THORNS.location(), new DamageType("thorns", 0.1F));
        Registry.register(registry, EXPLOSION.location(), new DamageType("explosion", 0.1F));
        Registry.register(registry, PLAYER_EXPLOSION.location(), new DamageType("explosion.player", 0.1F));
        Registry.register(registry, SONIC_BOOM.location(), new DamageType("sonic_boom", 0.0F));
        Registry.register(registry, BAD_RESPAWN_POINT.location(), new DamageType("badRespawnPoint", 0.1F));
        Registry.register(registry, OUTSIDE_BORDER.location(), new DamageType("outsideBorder", 0.0F));
        Registry.register(registry, GENERIC_KILL.location(), new DamageType("genericKill", 0.0F));
        Registry.register(registry, WIND_CHARGE.location(), new DamageType("mob", 0.1F));
    }
}
