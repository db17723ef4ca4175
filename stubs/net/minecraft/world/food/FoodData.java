// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    private void add(int nutrition, float saturation) {
        foodLevel = Math.max(0, Math.min(nutrition + foodLevel, 20));
        saturationLevel = Math.max(0.0F, Math.min(saturation + saturationLevel, (float) foodLevel));
    }

    public void eat(int foodLevelModifier, float saturationLevelModifier) {
        add(foodLevelModifier, foodLevelModifier * saturationLevelModifier * 2.0F);
    }

    public void eat(FoodProperties food) { add(food.nutrition(), food.saturation()); }

    public void tick(Player player) {
        // Difficulty is never read, so food still drops on Peaceful, where vanilla skips this
        // loss.
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        boolean hurt = player.getHealth() > 0.0F && player.getHealth() < player.getMaxHealth();
        // The natural-regeneration game rule is not consulted, so healing always runs.
        if (saturationLevel > 0.0F && hurt && foodLevel >= 20) {
            if (++tickTimer >= 10) {
                float amount = Math.min(saturationLevel, 6.0F);
                player.heal(amount / 6.0F);
                addExhaustion(amount);
                tickTimer = 0;
            }
        } else if (foodLevel >= 18 && hurt) {
            if (++tickTimer >= 80) {
                player.heal(1.0F);
                addExhaustion(6.0F);
                tickTimer = 0;
            }
        } else if (foodLevel <= 0) {
            if (++tickTimer >= 80) {
                // The above-10-health floor applies on every difficulty; vanilla uses it only on
                // Easy, lowers it to 1 on Normal and has none on Hard.
                if (player.getHealth() > 10.0F) player.hurt(player.damageSources().starve(), 1.0F);
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }

    public void addExhaustion(float exhaustion) { exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F); }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getSaturationLevel() { return saturationLevel; }
    public void setSaturation(float saturation) { this.saturationLevel = saturation; }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel")) {
            foodLevel = tag.getInt("foodLevel");
            tickTimer = tag.getInt("foodTickTimer");
            saturationLevel = tag.getFloat("foodSaturationLevel");
            exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", foodLevel);
        tag.putInt("foodTickTimer", tickTimer);
        tag.putFloat("foodSaturationLevel", saturationLevel);
        tag.putFloat("foodExhaustionLevel", exhaustionLevel);
    }
}
