// Stands in for Minecraft's HolderLookup, whose Provider ShipState only passes along.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
