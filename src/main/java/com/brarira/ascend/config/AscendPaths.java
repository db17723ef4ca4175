package com.brarira.ascend.config;

import com.brarira.ascend.AscendMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Everything Ascend keeps under {@code config/} lives in one folder; the older flat files in the
 * config root are moved into it once.
 */
public final class AscendPaths {
    /** The directory under {@code config/}. */
    public static final String FOLDER = "ascend";

    private static final Map<String, String> MOVED = new LinkedHashMap<>();

    static {
        MOVED.put("ascend-common.toml", "common.toml");
        MOVED.put("ascend-client.toml", "client.toml");
        MOVED.put("ascend-masteries.json", "masteries.json");
        MOVED.put("ascend-titles.json", "titles.json");
        MOVED.put("ascend-categories.json", "categories.json");
        MOVED.put("ascend-attribute-scaling.json", "attribute-scaling.json");
    }

    private static boolean prepared;

    private AscendPaths() {}

    /**
     * Creates the folder and moves the flat files into it. Call before anything reads from
     * those paths.
     * <p>
     * Runs once, and never overwrites: a file already in the folder is kept.
     */
    public static void prepare() {
        // The flag is set before any work, so a failed attempt is not retried within the same run.
        if (prepared) return;
        prepared = true;
        Path folder = folder();
        try {
            Files.createDirectories(folder);
        } catch (IOException failed) {
            AscendMod.LOGGER.error("Ascend could not create {}", folder, failed);
            return;
        }
        Path base = FMLPaths.CONFIGDIR.get();
        // LinkedHashMap keeps the moves in the order they were listed.
        MOVED.forEach((from, to) -> move(base.resolve(from), folder.resolve(to)));
    }

    private static void move(Path from, Path to) {
        // Nothing is moved when the flat file is missing or the folder already holds a file under
        // the target name, so an existing file is never overwritten.
        if (!Files.isRegularFile(from) || Files.exists(to)) return;
        try {
            // An atomic move fails rather than partly copying, for example across file systems;
            // the failure is only logged.
            Files.move(from, to, StandardCopyOption.ATOMIC_MOVE);
            AscendMod.LOGGER.info("Ascend moved {} into config/{}", from.getFileName(), FOLDER);
        } catch (IOException failed) {
            // Logged, not fatal: the file stays where it was.
            AscendMod.LOGGER.error("Ascend could not move {} into config/{}", from, FOLDER, failed);
        }
    }

    /** The directory itself. */
    public static Path folder() {
        return FMLPaths.CONFIGDIR.get().resolve(FOLDER);
    }

    /** Where a data file lives now. */
    public static Path file(String name) {
        return folder().resolve(name);
    }

    /** The {@code fileName} a TOML spec must be registered under. */
    public static String registered(String name) {
        // A relative name under the config directory, such as "ascend/common.toml".
        return FOLDER + "/" + name;
    }
}
