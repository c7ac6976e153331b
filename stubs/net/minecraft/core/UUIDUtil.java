// Stands in for Minecraft's UUIDUtil: a UUID as four ints, most significant first.
package net.minecraft.core;

import java.util.UUID;

public final class UUIDUtil {
    public static int[] uuidToIntArray(UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        return new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    public static UUID uuidFromIntArray(int[] raw) {
        return new UUID((long) raw[0] << 32 | raw[1] & 0xFFFFFFFFL, (long) raw[2] << 32 | raw[3] & 0xFFFFFFFFL);
    }
}
