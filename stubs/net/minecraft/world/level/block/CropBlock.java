// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends Block {
    public static final int MAX_AGE = 7;
    private final BlockState[] states = new BlockState[MAX_AGE + 1];
    private final Supplier<Item> seed;
    private final Supplier<Item> produce;

    public CropBlock(Properties properties, Supplier<Item> seed, Supplier<Item> produce) {
        super(properties);
        this.seed = seed;
        this.produce = produce;
        states[0] = defaultBlockState();
        for (int age = 1; age <= MAX_AGE; age++) states[age] = new BlockState(this, age);
    }

    @Override public boolean hasAge() { return true; }
    public int getMaxAge() { return MAX_AGE; }
    public int getAge(BlockState state) { return state.getAge(); }
    public BlockState getStateForAge(int age) { return states[Math.max(0, Math.min(age, MAX_AGE))]; }
    public boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }

    protected Item getBaseSeedId() { return seed.get(); }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(getBaseSeedId()); }

    @Override
    public List<ItemStack> getDrops(BlockState state, RandomSource random, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        if (isMaxAge(state)) {
            Item seedItem = getBaseSeedId();
            Item crop = produce.get();
            if (crop == seedItem) {
                // Vanilla grown carrots and potatoes drop one base item plus this roll, 2 to 5 in
                // all; here the one stack gives 1 to 4.
                drops.add(new ItemStack(seedItem, 1 + countBonus(random)));
            } else {
                drops.add(new ItemStack(crop));
                drops.add(new ItemStack(seedItem, 1 + countBonus(random)));
            }
        } else {
            drops.add(new ItemStack(getBaseSeedId()));
        }
        return drops;
    }

    /** Binomial(3 + 0, 0.5714) extra seeds, as vanilla's loot table. */
    private static int countBonus(RandomSource random) {
        int n = 0;
        // Vanilla adds the fortune level to these three trials; here the count is fixed.
        for (int i = 0; i < 3; i++) if (random.nextFloat() < 0.5714286F) n++;
        return n;
    }
}
