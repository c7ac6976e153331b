// Stands in for Minecraft's CompoundTag. A missing key, or one holding another type, reads as 0,
// false, "", or an empty array, compound or list.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

public final class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }
    public Set<String> getAllKeys() { return values.keySet(); }

    public void put(String key, Tag value) { values.put(key, value); }
    public void putString(String key, String value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putLong(String key, long value) { values.put(key, value); }
    public void putDouble(String key, double value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public void putLongArray(String key, long[] value) { values.put(key, value); }
    public void putUUID(String key, UUID id) { put(key, new IntArrayTag(UUIDUtil.uuidToIntArray(id))); }

    public String getString(String key) { return values.get(key) instanceof String value ? value : ""; }
    /**
     * Unlike Minecraft's CompoundTag, whose numeric getters read and convert any numeric tag,
     * these return a value only if it was put with the matching type, else 0.
     */
    public int getInt(String key) { return values.get(key) instanceof Integer value ? value : 0; }
    public long getLong(String key) { return values.get(key) instanceof Long value ? value : 0; }
    public double getDouble(String key) { return values.get(key) instanceof Double value ? value : 0; }
    public boolean getBoolean(String key) { return values.get(key) instanceof Boolean value && value; }
    public long[] getLongArray(String key) { return values.get(key) instanceof long[] value ? value : new long[0]; }
    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag value ? value : new CompoundTag(); }
    public boolean hasUUID(String key) { return values.get(key) instanceof IntArrayTag value && value.getAsIntArray().length == 4; }
    public UUID getUUID(String key) { return UUIDUtil.uuidFromIntArray(((IntArrayTag) values.get(key)).getAsIntArray()); }

    /**
     * The stored list when its elements are of the given type or it is empty, else a new empty list.
     */
    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag list && list.holds(type) ? list : new ListTag();
    }
}
