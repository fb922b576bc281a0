// Stand-in for FML's FMLPaths: game folders under the working directory's run/ folder, created on first use.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR("run"),
    CONFIGDIR("run/config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** The folder, created if missing. The root may be moved with the system property {@code standin.gamedir}. */
    public Path get() {
        String root = System.getProperty("standin.gamedir");
        Path path = root == null
                ? Paths.get(relative).toAbsolutePath()
                : Paths.get(root).resolve(relative.substring(GAMEDIR.relative.length())
                        .replaceFirst("^/", "")).toAbsolutePath();
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }
}
