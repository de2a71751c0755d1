// Stand-in for Minecraft Forge 47 (1.20.1): ModConfig, one registered config file of a mod; loading reads the
// TOML file (copied from <game>/defaultconfigs or written with defaults when missing) and binds it to the spec.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private static final List<ModConfig> CONFIGS = new CopyOnWriteArrayList<>();

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;
    private CommentedFileConfig configData;

    /**
     * Forge's constructor takes the owning ModContainer; here it takes only the mod id string.
     */
    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public static void register(ModConfig config) {
        CONFIGS.add(config);
    }

    /** Every registered config (the launcher points the wish endpoint at the stand-in model). */
    public static List<ModConfig> configs() {
        return List.copyOf(CONFIGS);
    }

    public Type getType() { return type; }
    public String getModId() { return modId; }
    public CommentedFileConfig getConfigData() { return configData; }

    public void save() {
        if (configData != null) configData.save();
    }

    /** Loads every registered config of this type from {@code dir}. */
    public static void loadConfigs(Type type, Path dir) {
        for (ModConfig c : CONFIGS) if (c.type == type) c.load(dir);
    }

    private void load(Path dir) {
        Path file = dir.resolve(fileName);
        try {
            Files.createDirectories(file.getParent());
            Path fallback = FMLPaths.GAMEDIR.get().resolve("defaultconfigs").resolve(fileName);
            if (!Files.exists(file) && Files.exists(fallback)) Files.copy(fallback, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig data = CommentedFileConfig.builder(file).sync().preserveInsertionOrder()
                .writingMode(WritingMode.REPLACE).build();
        data.load();
        if (!spec.isCorrect(data)) {
            spec.correct(data);
            data.save();
        }
        // Unlike Forge, no ModConfigEvent.Loading is posted to the mod bus after the data is
        // bound, and the file is not watched for later edits, so on-disk changes are never
        // reloaded.
        if (configData != null) configData.close();
        configData = data;
        spec.setConfig(data);
    }
}
