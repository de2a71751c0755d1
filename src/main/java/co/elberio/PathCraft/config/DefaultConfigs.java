/*
 * Writes a config spec's defaults once to a TOML file under the game's defaultconfigs folder, and
 * leaves a file that already exists untouched.
 */
package co.elberio.PathCraft.config;

import co.elberio.PathCraft.PathCraft;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Writes the per-mod fallback configs under {@code <game>/defaultconfigs/}.
 */
public final class DefaultConfigs
{
    private DefaultConfigs() {}

    /**
     * Write {@code spec} to {@code <game>/defaultconfigs/<fileName>} unless
     * that file already exists. Best-effort: a failure is logged, never thrown.
     */
    public static void writeIfMissing(final ForgeConfigSpec spec, final String fileName)
    {
        final Path dir = FMLPaths.GAMEDIR.get().resolve("defaultconfigs");
        final Path path = dir.resolve(fileName);
        // An existing file is kept as it is, even when the spec has since gained or lost entries.
        if (Files.exists(path))
            return;

        try
        {
            Files.createDirectories(dir);
            try (final CommentedFileConfig toml = CommentedFileConfig.builder(path)
                .sync()
                .preserveInsertionOrder()
                .writingMode(WritingMode.REPLACE)
                .build())
            {
                // correct fills the empty config with the default value of each entry in the spec,
                // so the saved file holds the whole spec.
                spec.correct(toml);
                toml.save();
            }
        }
        catch (final IOException | RuntimeException e)
        {
            // Only the exception's text is logged, with no stack trace. IO and runtime failures
            // both end here, so the caller carries on.
            PathCraft.LOGGER.warn("Could not write the default config {}: {}",
                path, e.toString());
        }
    }
}
