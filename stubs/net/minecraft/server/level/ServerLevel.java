// Stands in for Minecraft's ServerLevel, a world's dimension, here only as the holder of its data storage.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel {
    private final DimensionDataStorage dataStorage;

    public ServerLevel(Path dataFolder) { dataStorage = new DimensionDataStorage(dataFolder); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
}
