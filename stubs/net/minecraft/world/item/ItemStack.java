// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagTable;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    private final Item item;
    private int count;
    /**
     * Damage, enchantments and custom name are kept in fields rather than in the component map, so
     * get and has with their component types find nothing here, unlike vanilla.
     */
    private int damage;
    private ItemEnchantments enchantments = ItemEnchantments.EMPTY;
    private Component customName;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    private ItemStack(Void unused) {
        this.item = null;
        this.count = 0;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int increment) { setCount(count + increment); }
    public void shrink(int decrement) { grow(-decrement); }
    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player p) || !p.getAbilities().instabuild) shrink(amount);
    }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack copy = copyWithCount(n);
        shrink(n);
        return copy;
    }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.enchantments = enchantments;
        copy.customName = customName;
        copy.components.putAll(components);
        return copy;
    }

    public boolean is(Item item) { return getItem() == item; }
    public boolean is(TagKey<Item> tag) { return TagTable.contains(tag, getItem()); }
    public boolean is(Holder<Item> item) { return getItem() == item.value(); }

    // --- components ---
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> component) { return (T) components.get(component); }

    public <T> T getOrDefault(DataComponentType<? extends T> component, T defaultValue) {
        T value = get(component);
        return value != null ? value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> component, T value) {
        if (value == null) return (T) components.remove(component);
        return (T) components.put(component, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> component) { return (T) components.remove(component); }

    public boolean has(DataComponentType<?> component) { return components.containsKey(component); }

    // --- names ---
    public Component getHoverName() { return customName != null ? customName : getItem().getName(this); }
    public String getDescriptionId() { return getItem().getDescriptionId(this); }

    /**
     * Plain brackets only; vanilla also colours the name by rarity and attaches a hover event that
     * shows the item.
     */
    public Component getDisplayName() {
        return Component.literal("[").append(getHoverName()).append(Component.literal("]"));
    }

    // --- stacking and damage ---
    public int getMaxStackSize() { return getItem().getMaxStackSize(this); }
    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }
    public int getMaxDamage() { return getItem().getMaxDamage(this); }
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    public boolean isDamaged() { return isDamageableItem() && damage > 0; }
    public int getDamageValue() { return Math.max(0, Math.min(damage, getMaxDamage())); }
    public void setDamageValue(int damage) { this.damage = Math.max(0, Math.min(damage, getMaxDamage())); }

    /** Wears the item by amount (creative players excepted); it breaks when worn out. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // Unbreaking is not applied and no break effect or server-side check runs, so the full
        // amount is always taken, unlike vanilla.
        if (!isDamageableItem() || amount <= 0) return;
        if (entity instanceof Player p && p.getAbilities().instabuild) return;
        int newDamage = getDamageValue() + amount;
        setDamageValue(newDamage);
        if (newDamage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        }
    }

    // --- enchantments ---
    public ItemEnchantments getTagEnchantments() { return enchantments; }
    public boolean isEnchanted() { return !enchantments.isEmpty(); }
    public int getEnchantmentLevel(Holder<Enchantment> enchantment) { return enchantments.getLevel(enchantment); }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(enchantments);
        m.upgrade(enchantment, level);
        enchantments = m.toImmutable();
    }

    // --- attribute modifiers (NeoForge: ItemAttributeModifierEvent on every gathering) ---
    public ItemAttributeModifiers getAttributeModifiers() {
        // The stack's own attribute-modifier component is never consulted; NeoForge uses it when
        // present and falls back to the item defaults only when it is empty.
        ItemAttributeModifiers defaults = getItem().getDefaultAttributeModifiers(this);
        if (isEmpty()) return defaults;
        return NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(this, defaults)).build();
    }

    public void forEachModifier(EquipmentSlotGroup slotGroup, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        getAttributeModifiers().forEach(slotGroup, action);
    }

    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        getAttributeModifiers().forEach(slot, action);
    }

    // --- use ---
    public FoodProperties getFoodProperties(LivingEntity entity) { return getItem().getFoodProperties(this, entity); }
    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }
    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }
    public float getDestroySpeed(BlockState state) { return getItem().getDestroySpeed(this, state); }
    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(this, state); }

    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        getItem().mineBlock(this, level, state, pos, player);
    }

    public boolean hurtEnemy(LivingEntity target, Player attacker) {
        Item it = getItem();
        if (it.hurtEnemy(this, target, attacker)) {
            it.postHurtEnemy(this, target, attacker);
            return true;
        }
        return false;
    }

    // --- tooltip ---
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Fewer lines than vanilla: the name gets no rarity colour, and other component lines are
        // not added.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName().copy());
        getItem().appendHoverText(this, context, lines, flag);
        for (Object2IntMap.Entry<Holder<Enchantment>> e : enchantments.entrySet()) {
            lines.add(Enchantment.getFullname(e.getKey(), e.getIntValue()));
        }
        ItemAttributeModifiers modifiers = getAttributeModifiers();
        if (modifiers.showInTooltip()) {
            for (EquipmentSlotGroup group : EquipmentSlotGroup.values()) {
                List<Component> groupLines = new ArrayList<>();
                modifiers.forEach(group, (attribute, modifier) -> groupLines.add(modifierLine(player, attribute, modifier)));
                if (groupLines.isEmpty()) continue;
                lines.add(Component.empty());
                lines.add(Component.translatable("item.modifiers." + group.getSerializedName()));
                lines.addAll(groupLines);
            }
        }
        if (isDamaged() && flag.isAdvanced()) {
            lines.add(Component.translatable("item.durability", getMaxDamage() - getDamageValue(), getMaxDamage()));
        }
        if (flag.isAdvanced()) lines.add(Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(getItem()))));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    private static Component modifierLine(Player player, Holder<Attribute> attribute, AttributeModifier modifier) {
        double amount = modifier.amount();
        boolean base = false;
        if (player != null) {
            if (modifier.is(Item.BASE_ATTACK_DAMAGE_ID)) {
                amount += player.getAttributeBaseValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
                base = true;
            } else if (modifier.is(Item.BASE_ATTACK_SPEED_ID)) {
                amount += player.getAttributeBaseValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED);
                base = true;
            }
        }
        // A base attack damage modifier of 5 with a player base of 1 shows as " 6", and a
        // multiplied 0.1 as "+10%". Unlike vanilla, knockback resistance is not scaled by 10, and
        // lines are uncoloured literals.
        double shown = modifier.operation() == AttributeModifier.Operation.ADD_VALUE ? amount : amount * 100.0;
        String number = ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(Math.abs(shown));
        String prefix = base ? " " : shown >= 0 ? "+" : "-";
        String suffix = modifier.operation() == AttributeModifier.Operation.ADD_VALUE ? "" : "%";
        MutableComponent line = Component.literal(prefix + number + suffix + " ");
        return line.append(Component.translatable(attribute.value().getDescriptionId()));
    }

    // --- comparing ---
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.damage == b.damage && a.enchantments.equals(b.enchantments) && Objects.equals(a.customName, b.customName)
                && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // --- saving ---
    public Tag save(HolderLookup.Provider registries) { return save(registries, new CompoundTag()); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Tag save(HolderLookup.Provider registries, CompoundTag tag) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
        tag.putInt("count", count);
        CompoundTag comps = new CompoundTag();
        if (damage > 0) comps.putInt("minecraft:damage", damage);
        // Levels go straight under the enchantments key, without vanilla's inner levels compound.
        if (!enchantments.isEmpty()) {
            CompoundTag levels = new CompoundTag();
            for (Object2IntMap.Entry<Holder<Enchantment>> e : enchantments.entrySet()) {
                e.getKey().unwrapKey().ifPresent(k -> levels.putInt(k.location().toString(), e.getIntValue()));
            }
            comps.put("minecraft:enchantments", levels);
        }
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
            DataComponentType type = e.getKey();
            ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (id == null || type.codec() == null) continue;
            comps.put(id.toString(), type.codec().encode(e.getValue()));
        }
        if (!comps.isEmpty()) tag.put("components", comps);
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag comps = tag.getCompound("components");
        for (String key : comps.getAllKeys()) {
            if (key.equals("minecraft:damage")) {
                stack.damage = comps.getInt(key);
            } else if (key.equals("minecraft:enchantments")) {
                CompoundTag levels = comps.getCompound(key);
                ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
                // Enchantments are looked up in the built-in registry, and the registries argument
                // is ignored, unlike vanilla, which resolves them through the given lookup.
                var registry = net.minecraft.core.RegistryAccess.BUILTIN.registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
                for (String ench : levels.getAllKeys()) {
                    ResourceLocation eid = ResourceLocation.tryParse(ench);
                    Enchantment e = eid == null ? null : registry.get(eid);
                    if (e != null) m.set(registry.wrapAsHolder(e), levels.getInt(ench));
                }
                stack.enchantments = m.toImmutable();
            } else {
                ResourceLocation cid = ResourceLocation.tryParse(key);
                DataComponentType type = cid == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(cid);
                if (type != null && type.codec() != null) stack.components.put(type, type.codec().decode(comps.get(key)));
            }
        }
        return stack;
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
