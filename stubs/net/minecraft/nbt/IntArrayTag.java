// Stands in for Minecraft's IntArrayTag.
package net.minecraft.nbt;

public final class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) { this.values = values; }
    public int[] getAsIntArray() { return values; }
    @Override public byte getId() { return TAG_INT_ARRAY; }
}
