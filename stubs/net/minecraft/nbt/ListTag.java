// Stands in for Minecraft's ListTag: a list whose elements are all of one type.
package net.minecraft.nbt;

import java.util.ArrayList;

public final class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte getId() { return TAG_LIST; }
    @Override public boolean add(Tag tag) { return (isEmpty() || get(0).getId() == tag.getId()) && super.add(tag); }
}
