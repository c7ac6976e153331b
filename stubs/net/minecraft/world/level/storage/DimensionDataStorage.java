// Stands in for Minecraft's DimensionDataStorage: each SavedData in data/NAME.dat, here as a
// serialized Java object rather than Minecraft's file format.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) { this.dataFolder = dataFolder; }
    private Path file(String name) { return dataFolder.resolve(name + ".dat"); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            Path file = file(key);
            if (!Files.exists(file)) return factory.constructor().get();
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
                return factory.deserializer().apply((CompoundTag) in.readObject(), null);
            } catch (IOException | ClassNotFoundException e) {
                // An unreadable file throws here, unlike Minecraft, which logs the error and
                // returns new data from the factory's constructor.
                throw new IllegalStateException("Cannot read " + file, e);
            }
        });
    }

    /**
     * Writes each dirty SavedData to its file and clears its flag, as a server does when the world saves.
     */
    public void save() {
        for (Map.Entry<String, SavedData> data : cache.entrySet()) {
            if (!data.getValue().isDirty()) continue;
            try {
                Files.createDirectories(dataFolder);
                try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file(data.getKey())))) {
                    out.writeObject(data.getValue().save(new CompoundTag(), null));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.getValue().setDirty(false);
        }
    }
}
