// Stands in for Minecraft's ListTag: a list whose elements are all of one type.
package net.minecraft.nbt;

import java.util.ArrayList;

public final class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte getId() { return TAG_LIST; }
    @Override public boolean add(Tag tag) { return holds(tag.getId()) && super.add(tag); }
    /**
     * Whether the list is empty or its elements are of the given type.
     */
    boolean holds(int type) { return isEmpty() || get(0).getId() == type; }
}
