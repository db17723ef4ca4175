/*
 * Checks that gathering work pays experience into the player's skills, and that skill passives
 * change drops, dig speed, effects, food and fall damage. Progress is read from the mastery
 * TrackData on the server, and once from ClientProgress after a tick. Passive tests first raise
 * the skill level and spend stat points through command and packet. They force chance-based
 * passives to fire through the passive tuning config. Transient modifiers share one id, and each
 * test removes its own in a finally block because the class has no after-each cleanup.
 */
package com.brarira.ascend.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.CoreGameTest;
import com.brarira.ascend.capability.TrackData;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.network.C2SSpendPointsPacket;
import com.brarira.ascend.network.C2STogglePassivePacket;
import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Job 8: skills trained by gathering work, and their passives. */
class SkillTest extends CoreGameTest {

    /**
     * Shared id for the temporary attribute modifiers added below.
     */
    private static final ResourceLocation BUFF = ResourceLocation.parse("ascend:test/skill_buff");

    /**
     * Skill levels and experience live in the mastery track data of the player's progress.
     */
    private static TrackData tracks() {
        return progress().mastery();
    }

    private static Track skill(String id) {
        return TrackDefinitions.byId(id);
    }

    private static BlockState block(String id) {
        // Ids like wheat_7 become wheat at that age: substring(6) skips 'wheat_', so wheat_7 is
        // age 7, vanilla's fully grown crop, and wheat_3 is a young one.
        if (id.startsWith("wheat_")) return ((CropBlock) Blocks.WHEAT).getStateForAge(Integer.parseInt(id.substring(6)));
        // Any other id is read as a vanilla block in its default state.
        return BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(id)).defaultBlockState();
    }

    @Test
    void job8_miningAndFishingTrainTheirSkills() {
        hold(Items.IRON_PICKAXE);
        assertTrue(breakBlock(Blocks.STONE.defaultBlockState()));
        // One stone block broken with a pickaxe pays 8 mining experience.
        assertEquals(8.0, tracks().exp(skill("mining")), 1e-9);

        hold(Items.FISHING_ROD);
        assertTrue(player().fish());
        // 120 EXP: level 1 costs 90, 30 left over.
        assertEquals(1, tracks().level(skill("fishing")));
        assertEquals(30.0, tracks().exp(skill("fishing")), 1e-9);
        assertTrue(messages().contains("Fishing skill reached level 1"));
        // The tick carries the new level to the client's copy.
        tick(1);
        assertEquals(1, ClientProgress.get().mastery().level(skill("fishing")));
    }

    @Test
    void deepCasterHandsTheExtraCatchToThePlayer() {
        set(AscendConfig.PASSIVE_TUNING, List.of("deep_caster.chance=1"));
        // Deep Caster is forced to chance 1 above; the fishing level and Luck points are set first
        // so the passive can apply.
        command("/ascend level set Dev 5 fishing");
        command("/ascend points set Dev 3");
        send(new C2SSpendPointsPacket(Map.of(AscendAttributes.LUCK.getId(), 3)));
        hold(Items.FISHING_ROD);
        player().fish();
        // The rod is in slot 0; one roll of the table brings up one item, Deep Caster a second.
        int caught = 0;
        // Slots 1 to 35 cover the rest of the 36 main inventory slots, so only the catch is
        // counted and not the rod.
        for (int slot = 1; slot < 36; slot++) caught += player().getInventory().getItem(slot).getCount();
        assertEquals(2, caught);
    }

    @Test
    void concentratedLengthensAnEffectAndKeepsAStrongerOneThePlayerHas() {
        // Alchemy level 10 and 5 Intelligence points are set before any effect is added.
        command("/ascend level set Dev 10 alchemy");
        command("/ascend points set Dev 5");
        send(new C2SSpendPointsPacket(Map.of(AscendAttributes.INTELLIGENCE.getId(), 5)));
        player().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200));
        // Concentrated's factor of 1.2.
        assertEquals(240, player().getEffect(MobEffects.MOVEMENT_SPEED).getDuration());

        // A stronger effect is stretched too, 1000 × 1.2 = 1200, and the weaker 100-tick one that
        // follows must change neither its amplifier nor its duration.
        player().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1000, 1));
        player().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100));
        assertEquals(1, player().getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        assertEquals(1200, player().getEffect(MobEffects.MOVEMENT_SPEED).getDuration());
    }

    /**
     * Rows: iron ore pays 32 mining, an oak log 8 woodcutting and ripe wheat 15 farming; wheat at
     * age 3 and dirt pay nothing.
     */
    @ParameterizedTest(name = "{0} trains {1}")
    @CsvSource({"iron_ore, mining, 32", "oak_log, woodcutting, 8", "wheat_7, farming, 15",
            "wheat_3, farming, 0", "dirt, mining, 0"})
    void eachBlockFeedsItsSkill(String block, String skill, double exp) {
        // The pickaxe is held for every row, so logs and wheat are broken without their own tool.
        hold(Items.IRON_PICKAXE);
        breakBlock(block(block));
        assertEquals(exp, tracks().exp(skill(skill)), 1e-9);
        double total = 0;
        // Summing every skill's experience must give the single expected amount, so a block never
        // pays a second skill.
        for (Track track : TrackDefinitions.skills()) total += tracks().exp(track);
        assertEquals(exp, total, 1e-9, "no other skill is paid");
    }

    @Test
    void tradingWithAVillagerTrainsBartering() {
        // The villager is given the player as its trader, so the trade is credited to that player.
        Villager villager = spawn(EntityType.VILLAGER);
        villager.setTradingPlayer(player());
        // The offer is built directly with 12 uses, 1 villager experience and a 0.05 price
        // multiplier; calling notifyTrade alone counts as the trade.
        villager.notifyTrade(new MerchantOffer(new ItemStack(Items.EMERALD), new ItemStack(Items.BREAD), 12, 1, 0.05F));
        // 200 EXP: level 1 costs 90, level 2 costs floor(90 x 1.12) = 100.
        assertEquals(2, tracks().level(skill("bartering")));
        // 90 + 100 = 190 of the 200 is spent, leaving 10.
        assertEquals(10.0, tracks().exp(skill("bartering")), 1e-9);
    }

    @Test
    void skillExperienceMultipliesAndTheSwitchesStopIt() {
        hold(Items.IRON_PICKAXE);
        var multiplier = player().getAttribute(AscendAttributes.SKILL_EXPERIENCE);
        // +1 on skill experience turns the 8 per stone block into 16.
        multiplier.addTransientModifier(new AttributeModifier(BUFF, 1.0, AttributeModifier.Operation.ADD_VALUE));
        try {
            breakBlock(Blocks.STONE.defaultBlockState());
            assertEquals(16.0, tracks().exp(skill("mining")), 1e-9);
        } finally {
            multiplier.removeModifier(BUFF);
        }
        set(AscendConfig.SKILL_UNLOCK_LEVEL, 3);
        // With the unlock level at 3, this break pays nothing, as the final check shows.
        breakBlock(Blocks.STONE.defaultBlockState());
        set(AscendConfig.SKILL_UNLOCK_LEVEL, 0);
        set(AscendConfig.SKILLS, false);
        // With skills switched off entirely, this break pays nothing either, so mining stays at
        // 16.
        breakBlock(Blocks.STONE.defaultBlockState());
        assertEquals(16.0, tracks().exp(skill("mining")), 1e-9);
    }

    /**
     * Rows: fortune 0 drops 1 log and fortune 1 drops 2, one whole extra copy per point.
     */
    @ParameterizedTest(name = "gather fortune {0}")
    @CsvSource({"0, 1", "1, 2"})
    void gatherFortuneDropsWholeExtraCopies(double fortune, int logs) {
        var instance = player().getAttribute(AscendAttributes.GATHER_FORTUNE);
        instance.addTransientModifier(new AttributeModifier(BUFF, fortune, AttributeModifier.Operation.ADD_VALUE));
        try {
            breakBlock(Blocks.OAK_LOG.defaultBlockState());
        } finally {
            instance.removeModifier(BUFF);
        }
        // Counts oak log items within 4 blocks of the player's bounding box.
        int dropped = 0;
        for (ItemEntity item : player().level().getEntitiesOfClass(ItemEntity.class, player().getBoundingBox().inflate(4))) {
            if (item.getItem().is(Items.OAK_LOG)) dropped += item.getItem().getCount();
        }
        assertEquals(logs, dropped);
    }

    @Test
    void extraOreDropsWantTheToolThatHarvestsTheOre() {
        set(AscendConfig.SKILL_PASSIVES_MATCH, false);
        set(AscendConfig.PASSIVE_TUNING, List.of("prospector.chance=1"));
        // Prospector is set to chance 1 and passive matching is off in the settings above; the
        // mining level and Luck points come next.
        command("/ascend level set Dev 5 mining");
        command("/ascend points set Dev 3");
        send(new C2SSpendPointsPacket(Map.of(AscendAttributes.LUCK.getId(), 3)));
        var instance = player().getAttribute(AscendAttributes.GATHER_FORTUNE);
        instance.addTransientModifier(new AttributeModifier(BUFF, 1.0, AttributeModifier.Operation.ADD_VALUE));
        try {
            hold(Items.AIR);                            // a bare hand drops no raw iron, nor extras
            breakBlock(Blocks.IRON_ORE.defaultBlockState());
            // Vanilla iron ore drops nothing without a pickaxe of stone tier or better, and no
            // extra copies appear either.
            assertEquals(0, dropped(Items.RAW_IRON));
            hold(Items.IRON_PICKAXE);                   // at least the ore, a fortune copy and Prospector's
            breakBlock(Blocks.IRON_ORE.defaultBlockState());
            // The bare-hand break dropped no raw iron, so every piece counted here comes from this
            // break.
            assertTrue(dropped(Items.RAW_IRON) >= 3);
        } finally {
            instance.removeModifier(BUFF);
        }
    }

    private static int dropped(net.minecraft.world.item.Item item) {
        int count = 0;
        // Counts every matching drop near the player, including drops from earlier breaks in the
        // same test.
        for (ItemEntity drop : player().level().getEntitiesOfClass(ItemEntity.class, player().getBoundingBox().inflate(4))) {
            if (drop.getItem().is(item)) count += drop.getItem().getCount();
        }
        return count;
    }

    /** Deep Delver: +20% dig speed below y=0, while holding the skill's tool unless the gate is off. */
    @ParameterizedTest(name = "{0}, passivesMatchTool={1}")
    @CsvSource({"iron_pickaxe, true, 1.2", "iron_axe, true, 1.0", "iron_axe, false, 1.2"})
    void toolSkillPassivesWantTheirTool(String item, boolean gate, double boost) {
        set(AscendConfig.SKILL_PASSIVES_MATCH, gate);
        // Rows: the pickaxe gets the 1.2 boost; the axe gets none while the tool gate is on, and
        // gets the boost once the gate is off.
        command("/ascend level set Dev 10 mining");
        command("/ascend points set Dev 4");
        send(new C2SSpendPointsPacket(Map.of(AscendAttributes.STRENGTH.getId(), 4)));
        hold(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(item)));
        var home = player().position();
        // Moving to y = -10 puts the player below 0; the tick lets the move reach the client
        // player too.
        player().setPos(home.x, -10, home.z);
        tick(1);
        try {
            BlockState stone = Blocks.STONE.defaultBlockState();
            // Dig speeds are read with the passive on, on both the server and the client.
            float active = player().getDigSpeed(stone, player().blockPosition());
            float activeOnClient = client().player.getDigSpeed(stone, player().blockPosition());
            // Toggling Deep Delver off gives the base speed for the ratio, which is 1.2 when the
            // passive applies and 1.0 when it does not.
            send(new C2STogglePassivePacket("mining", "deep_delver"));
            float off = player().getDigSpeed(stone, player().blockPosition());
            assertEquals(boost, active / off, 1e-4);
            // The client times the mining, so it must see the same speed.
            assertEquals(boost, activeOnClient / client().player.getDigSpeed(stone, player().blockPosition()), 1e-4);
        } finally {
            // The player is always moved back to the saved position.
            player().setPos(home.x, home.y, home.z);
        }
    }

    @Test
    void saturationPerkAddsToWhatFoodGives() {
        var perk = player().getAttribute(AscendAttributes.SATURATION);
        perk.addTransientModifier(new AttributeModifier(BUFF, 1.0, AttributeModifier.Operation.ADD_VALUE));
        try {
            // Food 10 and saturation 0 leave room for both gains.
            player().getFoodData().setFoodLevel(10);
            player().getFoodData().setSaturation(0);
            hold(Items.BREAD);
            player().startUsingItem(InteractionHand.MAIN_HAND);
            // 40 ticks is longer than the 32 ticks a vanilla food takes to eat, so the bread is
            // consumed within them.
            tick(40);
        } finally {
            perk.removeModifier(BUFF);
        }
        // Bread gives 5 food and 6 saturation; a perk of 1.0 adds another 6.
        assertEquals(15, player().getFoodData().getFoodLevel());
        assertEquals(12.0F, player().getFoodData().getSaturationLevel(), 1e-4);
    }

    @Test
    void windrunnerCancelsShortFallsUntilToggledOff() {
        command("/ascend level set Dev 15 agility");
        command("/ascend points set Dev 9");
        // A LinkedHashMap keeps the two stat spends in a fixed order.
        Map<ResourceLocation, Integer> stats = new LinkedHashMap<>();
        stats.put(AscendAttributes.DEXTERITY.getId(), 6);
        stats.put(AscendAttributes.CONSTITUTION.getId(), 3);
        send(new C2SSpendPointsPacket(stats));
        // The tick applies the Constitution gain, so the full health read next includes it.
        tick(1);
        float full = player().getMaxHealth();
        player().setHealth(full);

        // A 3-block fall dealing 4 fall damage is cancelled in full while Windrunner is on.
        player().fallDistance = 3;
        player().hurt(player().damageSources().fall(), 4);
        assertEquals(full, player().getHealth());

        // With Windrunner toggled off, the ticks outlast the hit invulnerability, and health is
        // refilled afterwards.
        send(new C2STogglePassivePacket("agility", "windrunner"));
        tick(20);
        player().setHealth(full);
        // Another 4-point fall hit, now reduced instead of cancelled: 4 × 0.75 × 0.91 = 2.73 is
        // lost, where 0.09 is 15 × 0.006.
        player().hurt(player().damageSources().fall(), 4);
        // Light Step's 25% and the 15 levels of fall cushion (0.6% each) still apply.
        assertEquals(full - 4 * 0.75 * (1 - 0.09), player().getHealth(), 1e-4);
    }
}
