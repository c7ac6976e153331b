// Stands in for Minecraft's Tag, the common type of saved values.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
    byte getId();
    default String getAsString() { return toString(); }
}
