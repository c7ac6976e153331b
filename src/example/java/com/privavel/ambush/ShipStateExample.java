package com.privavel.ambush;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

/**
 * Plays the server's part for ShipState: opens the record of the world in WORLD_FOLDER, tracks one
 * action for OWNER_UUID anchored at X Y Z, lists every tracked action and saves the world.
 */
public final class ShipStateExample {
    public static void main(String[] args) {
        if (args.length != 5) {
            System.err.println("usage: ShipStateExample WORLD_FOLDER OWNER_UUID X Y Z");
            System.exit(2);
        }
        MinecraftServer server = new MinecraftServer(Path.of(args[0]));
        ShipState state = ShipState.get(server);
        ShipState.Entry entry = new ShipState.Entry();
        entry.ownerId = UUID.fromString(args[1]);
        entry.anchor = new Vec3(Double.parseDouble(args[2]), Double.parseDouble(args[3]), Double.parseDouble(args[4]));
        state.add(entry);
        for (ShipState.Entry tracked : state.entries())
            System.out.println(tracked.actionId + " " + tracked.ownerId + " " + tracked.phase + " " + tracked.dimension
                    + " " + tracked.anchor.x + " " + tracked.anchor.y + " " + tracked.anchor.z);
        System.out.println("active for " + entry.ownerId + ": " + state.activeFor(entry.ownerId));
        // A server saves its world's data storage when it stops.
        server.overworld().getDataStorage().save();
    }
}
