// Stands in for Minecraft's MinecraftServer: a world folder and its overworld, nothing that plays.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final ServerLevel overworld;

    public MinecraftServer(Path worldFolder) { overworld = new ServerLevel(worldFolder.resolve("data")); }
    public ServerLevel overworld() { return overworld; }
}
