// Stand-in for Minecraft 1.21.1's start class (host code, not part of Ascend): loads the mod, starts the
// integrated server with one player and reads console lines that stand for what the game does.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.mixin.MixinHook;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

public class Main {
    public static final String PLAYER_NAME = "Dev";
    /** The offline-mode UUID of "Dev" (as GameProfileArgument gives offline names). */
    public static final UUID PLAYER_UUID = GameProfileArgument.offlineUUID(PLAYER_NAME);

    /** Mixins first, then the mod, the integrated server and the player "Dev" (operator) with its client. */
    public static ServerPlayer boot(Path gameDir) {
        System.setProperty("ascend.gameDir", gameDir.toAbsolutePath().toString());
        MixinHook.install();
        return Session.boot(gameDir);
    }

    public static void main(String[] args) throws Exception {
        // The game directory is the bare first argument, else the ascend.gameDir property, else
        // run; the game's own Main reads it from a --gameDir option among its other launch
        // options.
        Path gameDir = Paths.get(args.length > 0 ? args[0] : System.getProperty("ascend.gameDir", "run"));
        boot(gameDir);
        // Instead of opening a window and running the render loop as the game's Main does, this
        // one reads commands from standard input until quit or the end of input, then stops the
        // current server.
        Session.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /** Kept apart so that no game class is loaded before the mixin hook is installed. */
    static final class Session {
        static ServerPlayer boot(Path gameDir) {
            ModLoader.load();
            MinecraftServer previous = ServerLifecycleHooks.getCurrentServer();
            // Booting again stops the server left by an earlier boot, so that only the new one is
            // current when the player is placed.
            if (previous != null) {
                previous.stop();
                ServerLifecycleHooks.setCurrentServer(null);
            }
            MinecraftServer server = MinecraftServer.startIntegrated(gameDir);
            // The integrated server and the player Dev, at permission level 4, start here at
            // launch; the game's Main starts only the client, and a world's server begins later
            // when a world is opened.
            return server.getPlayerList().placeNewPlayer(new GameProfile(PLAYER_UUID, PLAYER_NAME), 4, Minecraft.getInstance()::connect);
        }

        static void console(BufferedReader in, PrintStream out) throws Exception {
            out.println("Ascend console: /<command>, spawn <entity>, attack <id>, shoot <id>, hit <id>, hurt <amount> [damage_type],"
                    + " effect <effect> <ticks> [amplifier], hold <item>, break <block>[<state>], fish, chat <text>, join <name>,"
                    + " leave <name>, tick <n>, key <K>, type <text>, click <x> <y>, move <x> <y>, scroll <x> <y> <amount>,"
                    + " drag <x1> <y1> <x2> <y2>, screen, tab, attrs, quit");
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                if (line.equals("quit")) break;
                ServerPlayer before = player();
                Map<String, String> was = before == null ? Map.of() : state(before);
                Map<String, String> had = before == null ? Map.of() : received(before);
                // Before and after each line the player's saved state and items are snapshotted,
                // so only values that changed or appeared are printed, as old -> new; a key that
                // disappears is not reported, and an error, including a LinkageError, is printed
                // without ending the loop.
                try {
                    run(line, out);
                } catch (Exception | LinkageError e) {
                    out.println("[error] " + e);
                }
                ServerPlayer player = player();
                if (player != null) {
                    for (Component message : player.messages) out.println("[chat] " + message.getString());
                    player.messages.clear();
                    printChanges("[player] ", was, state(player), out);
                    printChanges("", had, received(player), out);
                }
                out.flush();
            }
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) server.stop();
        }

        /** The current ServerPlayer of "Dev" (a new object after a respawn). */
        static ServerPlayer player() {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            return server == null ? null : server.getPlayerList().getPlayer(PLAYER_UUID);
        }

        static void run(String line, PrintStream out) throws Exception {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            ServerPlayer player = player();
            if (player == null) throw new IllegalStateException("player Dev is not online");
            Level level = player.level();
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                return;
            }
            String[] a = line.split("\\s+");
            switch (a[0]) {
                case "spawn" -> {
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id(a, 1));
                    if (type == null) throw new IllegalArgumentException("unknown entity type " + a[1]);
                    Entity entity = type.create(level);
                    entity.setPos(player.getX() + 2, player.getY(), player.getZ());
                    if (level.addFreshEntity(entity)) {
                        out.println("spawned " + a[1] + " id=" + entity.getId());
                        printChanges("[entity " + entity.getId() + "] ", Map.of(), state(entity), out);
                    } else out.println("spawn of " + a[1] + " was cancelled");
                }
                case "attack" -> {
                    Entity target = entity(level, a[1]);
                    struck(target, () -> player.attack(target), out);
                }
                case "shoot" -> {
                    Entity target = entity(level, a[1]);
                    if (!(player.getMainHandItem().getItem() instanceof BowItem)) throw new IllegalArgumentException("no bow in hand");
                    // A full draw: a critical arrow loosed at 3 blocks a tick at the mob's middle; the bow wears by one.
                    Arrow arrow = new Arrow(level, player);
                    arrow.setCritArrow(true);
                    arrow.shoot(target.getX() - arrow.getX(), target.getY() + target.getBbHeight() / 2 - arrow.getY(), target.getZ() - arrow.getZ(), 3.0F, 1.0F);
                    player.getMainHandItem().hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
                    struck(target, () -> arrow.onHitEntity(target), out);
                }
                case "hit" -> {
                    if (!(entity(level, a[1]) instanceof Mob mob)) throw new IllegalArgumentException("no mob " + a[1]);
                    out.println("hurt=" + mob.doHurtTarget(player) + " health=" + player().getHealth());
                }
                case "effect" -> {
                    Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(id(a, 1)).orElseThrow(() -> new IllegalArgumentException("unknown effect " + a[1]));
                    boolean added = player.addEffect(new MobEffectInstance(effect, Integer.parseInt(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0));
                    out.println("added=" + added + " active=" + player.getEffect(effect));
                }
                case "hurt" -> {
                    ResourceLocation type = a.length > 2 ? ResourceLocation.parse(a[2]) : ResourceLocation.withDefaultNamespace("generic");
                    boolean hurt = player.hurt(player.damageSources().source(ResourceKey.create(Registries.DAMAGE_TYPE, type)), Float.parseFloat(a[1]));
                    out.println("hurt=" + hurt + " health=" + player.getHealth());
                }
                case "hold" -> {
                    Item item = BuiltInRegistries.ITEM.get(id(a, 1));
                    if (item == null) throw new IllegalArgumentException("unknown item " + a[1]);
                    player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
                }
                case "break" -> {
                    int bracket = a.length > 1 ? a[1].indexOf('[') : -1;
                    Block block = BuiltInRegistries.BLOCK.get(bracket < 0 ? id(a, 1) : ResourceLocation.parse(a[1].substring(0, bracket)));
                    if (block == null) throw new IllegalArgumentException("unknown block " + a[1]);
                    BlockState state = block.defaultBlockState();
                    if (bracket >= 0) {
                        // The stand-in's blocks have one property, a crop's age.
                        if (!(block instanceof CropBlock crop) || !a[1].startsWith("[age=", bracket) || !a[1].endsWith("]")) throw new IllegalArgumentException("unknown block state " + a[1]);
                        state = crop.getStateForAge(Integer.parseInt(a[1].substring(bracket + 5, a[1].length() - 1)));
                    }
                    BlockPos pos = player.blockPosition().east();
                    level.setBlock(pos, state, 3);
                    out.println("broken=" + player.gameMode.destroyBlock(pos));
                }
                case "fish" -> player.fish();
                case "chat" -> player.chat(line.substring(4).trim());
                case "join" -> {
                    if (server.getPlayerList().getPlayerByName(a[1]) != null) throw new IllegalArgumentException(a[1] + " is online");
                    UUID id = GameProfileArgument.offlineUUID(a[1]);
                    out.println(a[1] + " joined id=" + server.getPlayerList().placeNewPlayer(new GameProfile(id, a[1]), 0).getId());
                }
                case "leave" -> {
                    ServerPlayer leaving = server.getPlayerList().getPlayerByName(a[1]);
                    if (leaving == null || leaving == player) throw new IllegalArgumentException("no second player " + a[1] + " online");
                    server.getPlayerList().remove(leaving);
                }
                case "tick" -> {
                    int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                    for (int i = 0; i < n; i++) {
                        // Each tick runs the server first and then the client on this one thread,
                        // whereas the game runs the integrated server on a thread of its own.
                        server.tickServer();
                        Minecraft.getInstance().tick();
                    }
                }
                case "key" -> Minecraft.getInstance().pressKey(glfwKey(a[1]));
                case "type" -> Minecraft.getInstance().typeText(line.substring(4).trim());
                case "click" -> Minecraft.getInstance().click(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                case "move" -> Minecraft.getInstance().moveMouse(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                case "scroll" -> Minecraft.getInstance().scroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                case "drag" -> Minecraft.getInstance().drag(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                case "screen" -> out.println(Minecraft.getInstance().render().dump());
                case "tab" -> {
                    // The key is held only for this one render, so the player list shows in the
                    // dump and is hidden again afterwards.
                    Minecraft.getInstance().setKeyDown(glfwKey("TAB"), true);
                    out.println(Minecraft.getInstance().render().dump());
                    Minecraft.getInstance().setKeyDown(glfwKey("TAB"), false);
                }
                case "attrs" -> BuiltInRegistries.ATTRIBUTE.holders().forEach(holder -> {
                    AttributeInstance instance = player.getAttribute(holder);
                    if (instance != null) out.println(holder.key().location() + " = " + instance.getValue());
                });
                default -> throw new IllegalArgumentException("unknown verb " + a[0]);
            }
        }

        /** What the saved game keeps of an entity beyond its place: health, persistent data and data attachments. */
        static Map<String, String> state(Entity entity) {
            CompoundTag saved = entity.saveWithoutId(new CompoundTag()), kept = new CompoundTag();
            for (String key : List.of("Health", "NeoForgeData", Entity.ATTACHMENTS_NBT_KEY)) {
                if (saved.contains(key)) kept.put(key, saved.get(key));
            }
            Map<String, String> flat = new TreeMap<>();
            flatten("", kept, flat);
            return flat;
        }

        /** What the player carries and what lies dropped within 8 blocks, as saved item stacks. */
        static Map<String, String> received(ServerPlayer player) {
            Map<String, String> seen = new LinkedHashMap<>();
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                seen.put("[inventory] slot " + i, saved(player, player.getInventory().getItem(i)));
            }
            for (ItemEntity item : player.level().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(8), Entity::isAlive)) {
                seen.put("[dropped] entity " + item.getId(), saved(player, item.getItem()));
            }
            return seen;
        }

        private static String saved(ServerPlayer player, ItemStack stack) {
            return stack.isEmpty() ? "empty" : stack.save(player.registryAccess()).getAsString();
        }

        /** A hit on an entity, then what changed in it. */
        private static void struck(Entity target, Runnable hit, PrintStream out) {
            Map<String, String> was = state(target);
            hit.run();
            printChanges("[entity " + target.getId() + "] ", was, state(target), out);
            if (!target.isAlive()) out.println("[entity " + target.getId() + "] died");
        }

        private static Entity entity(Level level, String id) {
            Entity entity = level.getEntity(Integer.parseInt(id));
            if (entity == null) throw new IllegalArgumentException("no entity " + id);
            return entity;
        }

        private static void flatten(String prefix, Tag tag, Map<String, String> into) {
            if (tag instanceof CompoundTag compound) {
                for (String key : compound.getAllKeys()) flatten(prefix + key + ".", compound.get(key), into);
            } else {
                // Nested compounds become dotted keys: a value x under NeoForgeData is stored as
                // NeoForgeData.x; the trailing dot is dropped, and an empty compound adds no key.
                into.put(prefix.substring(0, prefix.length() - 1), tag.getAsString());
            }
        }

        private static void printChanges(String who, Map<String, String> was, Map<String, String> now, PrintStream out) {
            now.forEach((key, value) -> {
                String old = was.get(key);
                if (!value.equals(old)) out.println(who + key + ": " + (old == null ? "" : old + " -> ") + value);
            });
        }

        private static ResourceLocation id(String[] args, int index) {
            if (args.length <= index) throw new IllegalArgumentException("missing id");
            return ResourceLocation.parse(args[index]);
        }

        /**
         * A GLFW key code by its name (K, ESCAPE, SPACE, ENTER, 1 ...), read from GLFW's class file: its
         * constants are compile-time values, and initialising GLFW would load the native library.
         */
        static int glfwKey(String name) throws IOException {
            String wanted = "GLFW_KEY_" + name.toUpperCase(Locale.ROOT);
            int[] code = {-1};
            try (InputStream in = Main.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
                if (in == null) throw new IllegalStateException("GLFW is not on the class path");
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public FieldVisitor visitField(int access, String field, String descriptor, String signature, Object value) {
                        // Only an int constant whose name matches exactly is taken; when none
                        // does, code stays -1 and the name is rejected below.
                        if (field.equals(wanted) && value instanceof Integer i) code[0] = i;
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            }
            if (code[0] < 0) throw new IllegalArgumentException("unknown key " + name);
            return code[0];
        }
    }
}
