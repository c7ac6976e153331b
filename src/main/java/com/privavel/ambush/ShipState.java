/*
 * Keeps a server-wide table of ship action records in the overworld's saved data, keyed by action
 * UUID in insertion order. get returns the one stored instance, rebuilding it with load from NBT
 * or starting empty when nothing is saved. save writes every entry back as one compound row under
 * "entries". Callers edit Entry fields in place, so they must call changed (or add/remove, which
 * mark dirty themselves) for those edits to reach disk. Load drops rows without an action or owner
 * UUID and turns an unreadable phase into RETRY.
 */
package com.privavel.ambush;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

final class ShipState extends SavedData {
    static final String DATA_NAME = "ambush_clean_room_ships";

    /**
     * Phases are saved by name, so renaming a constant makes existing rows load as RETRY.
     */
    enum Phase { QUEUED, PLACING, ASSEMBLING, VERIFYING, OPERATIONAL, RETRY, CLEANUP, FAILED }

    /**
     * Mutable record that the code in this package edits field by field; the sets and map keep
     * insertion order, which save reproduces in the written arrays and lists.
     */
    static final class Entry {
        /**
         * Random for new entries and overwritten on load; it is also the map key, so changing it
         * after add leaves the entry stored under its old id.
         */
        UUID actionId = UUID.randomUUID();
        UUID ownerId;
        UUID parentActionId;
        UUID subLevelId;
        final Set<UUID> childSubLevelIds = new LinkedHashSet<>();
        final Set<UUID> ownedEntityIds = new LinkedHashSet<>();
        final Set<Long> baselineBlocks = new LinkedHashSet<>();
        final Set<Long> destroyedBlocks = new LinkedHashSet<>();
        final Set<String> completedActivations = new LinkedHashSet<>();
        final Map<String, Long> eventLastFired = new LinkedHashMap<>();
        String dimension = "minecraft:overworld";
        String templateId = "";
        String structureKey = "";
        String actionJson = "{}";
        Phase phase = Phase.QUEUED;
        long createdAt, nextAttemptAt, operationalAt, cleanupAt;
        /**
         * maxAttempts starts at 20 only for entries built in code; load clamps the stored value to
         * at least 1.
         */
        int attempts, maxAttempts = 20, generationDepth;
        Vec3 anchor;
        String failureReason = "";
        boolean ticketHeld;
        int healthScanCursor;
    }

    /**
     * Insertion-ordered, so entries() and save walk records in the order first added; re-adding an
     * existing id replaces the value but keeps its original position.
     */
    private final Map<UUID, Entry> entries = new LinkedHashMap<>();

    /**
     * Attached to the overworld's storage, so one instance covers ships in every dimension; after
     * the first call the storage hands back the same cached object.
     */
    static ShipState get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ShipState::new, ShipState::load, null), DATA_NAME);
    }

    static ShipState load(CompoundTag tag, HolderLookup.Provider provider) {
        ShipState state = new ShipState();
        for (Tag rawTag : tag.getList("entries", Tag.TAG_COMPOUND)) {
            CompoundTag entryTag = (CompoundTag) rawTag;
            // Such rows are skipped silently instead of being loaded with null keys.
            if (!entryTag.hasUUID("action_id") || !entryTag.hasUUID("owner_id")) continue;
            Entry entry = new Entry();
            entry.actionId = entryTag.getUUID("action_id");
            entry.ownerId = entryTag.getUUID("owner_id");
            if (entryTag.hasUUID("parent_action_id")) entry.parentActionId = entryTag.getUUID("parent_action_id");
            if (entryTag.hasUUID("sublevel_id")) entry.subLevelId = entryTag.getUUID("sublevel_id");
            readUuids(entryTag.getList("child_sublevels", Tag.TAG_INT_ARRAY), entry.childSubLevelIds);
            readUuids(entryTag.getList("owned_entities", Tag.TAG_INT_ARRAY), entry.ownedEntityIds);
            for (long cell : entryTag.getLongArray("baseline_blocks")) entry.baselineBlocks.add(cell);
            for (long cell : entryTag.getLongArray("destroyed_blocks")) entry.destroyedBlocks.add(cell);
            for (Tag activation : entryTag.getList("completed_activations", Tag.TAG_STRING))
                entry.completedActivations.add(activation.getAsString());
            CompoundTag eventState = entryTag.getCompound("event_last_fired");
            for (String key : eventState.getAllKeys()) entry.eventLastFired.put(key, eventState.getLong(key));
            // getString yields "" for an absent key, so a missing dimension or action_json loads
            // as "" rather than the overworld or "{}" defaults.
            entry.dimension = entryTag.getString("dimension");
            entry.templateId = entryTag.getString("template");
            entry.structureKey = entryTag.getString("structure_key");
            entry.actionJson = entryTag.getString("action_json");
            try {
                entry.phase = Phase.valueOf(entryTag.getString("phase"));
            } catch (IllegalArgumentException ignored) {
                // Unknown or missing phase: let the entry be retried
                entry.phase = Phase.RETRY;
            }
            entry.createdAt = entryTag.getLong("created_at");
            entry.nextAttemptAt = entryTag.getLong("next_attempt_at");
            entry.operationalAt = entryTag.getLong("operational_at");
            entry.cleanupAt = entryTag.getLong("cleanup_at");
            entry.attempts = entryTag.getInt("attempts");
            // A missing max_attempts reads as 0 and becomes 1, not 20; a stored 5 stays 5.
            entry.maxAttempts = Math.max(1, entryTag.getInt("max_attempts"));
            entry.generationDepth = entryTag.getInt("generation_depth");
            entry.failureReason = entryTag.getString("failure_reason");
            entry.ticketHeld = entryTag.getBoolean("ticket_held");
            entry.healthScanCursor = entryTag.getInt("health_scan_cursor");
            // The flag separates "no anchor" from an anchor at the origin, since absent doubles
            // would also read as 0.
            if (entryTag.getBoolean("has_anchor"))
                entry.anchor = new Vec3(entryTag.getDouble("anchor_x"), entryTag.getDouble("anchor_y"), entryTag.getDouble("anchor_z"));
            state.entries.put(entry.actionId, entry);
        }
        return state;
    }

    private static void readUuids(ListTag list, Set<UUID> out) {
        for (Tag tag : list) {
            // The cast holds because getList was asked for int-array elements; arrays that are not
            // exactly four ints are skipped instead of failing the load.
            int[] raw = ((IntArrayTag) tag).getAsIntArray();
            if (raw.length == 4) out.add(UUIDUtil.uuidFromIntArray(raw));
        }
    }

    Collection<Entry> entries() { return entries.values(); }
    Entry get(UUID id) { return entries.get(id); }
    /**
     * An entry whose actionId is already present replaces the old record.
     */
    void add(Entry entry) { entries.put(entry.actionId, entry); setDirty(); }
    /**
     * Needed after editing any Entry field in place, since those edits do not mark the data dirty
     * themselves.
     */
    void changed() { setDirty(); }
    void remove(UUID id) { if (entries.remove(id) != null) setDirty(); }
    /**
     * Counts the owner's entries in every phase except FAILED, so RETRY and CLEANUP records still
     * count; owner must be non-null because equals is called on it.
     */
    long activeFor(UUID owner) {
        return entries.values().stream().filter(entry -> owner.equals(entry.ownerId) && entry.phase != Phase.FAILED).count();
    }

    /**
     * Writes each entry as a row whose keys mirror load; nullable UUIDs are left out when null,
     * matching the hasUUID checks on the way back in.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Entry entry : entries.values()) {
            CompoundTag row = new CompoundTag();
            row.putUUID("action_id", entry.actionId);
            row.putUUID("owner_id", entry.ownerId);
            if (entry.parentActionId != null) row.putUUID("parent_action_id", entry.parentActionId);
            if (entry.subLevelId != null) row.putUUID("sublevel_id", entry.subLevelId);
            row.put("child_sublevels", uuidList(entry.childSubLevelIds));
            row.put("owned_entities", uuidList(entry.ownedEntityIds));
            row.putLongArray("baseline_blocks", entry.baselineBlocks.stream().mapToLong(Long::longValue).toArray());
            row.putLongArray("destroyed_blocks", entry.destroyedBlocks.stream().mapToLong(Long::longValue).toArray());
            ListTag activations = new ListTag();
            for (String activation : entry.completedActivations) activations.add(StringTag.valueOf(activation));
            row.put("completed_activations", activations);
            CompoundTag eventState = new CompoundTag();
            // Each event name becomes a key in a nested compound, which load reads back with
            // getAllKeys.
            entry.eventLastFired.forEach(eventState::putLong);
            row.put("event_last_fired", eventState);
            row.putString("dimension", entry.dimension);
            row.putString("template", entry.templateId);
            row.putString("structure_key", entry.structureKey);
            row.putString("action_json", entry.actionJson);
            row.putString("phase", entry.phase.name());
            row.putLong("created_at", entry.createdAt);
            row.putLong("next_attempt_at", entry.nextAttemptAt);
            row.putLong("operational_at", entry.operationalAt);
            row.putLong("cleanup_at", entry.cleanupAt);
            row.putInt("attempts", entry.attempts);
            row.putInt("max_attempts", entry.maxAttempts);
            row.putInt("generation_depth", entry.generationDepth);
            row.putString("failure_reason", entry.failureReason);
            row.putBoolean("ticket_held", entry.ticketHeld);
            row.putInt("health_scan_cursor", entry.healthScanCursor);
            // Always written, even when false, so load can tell whether the coordinate keys that
            // follow exist.
            row.putBoolean("has_anchor", entry.anchor != null);
            if (entry.anchor != null) {
                row.putDouble("anchor_x", entry.anchor.x);
                row.putDouble("anchor_y", entry.anchor.y);
                row.putDouble("anchor_z", entry.anchor.z);
            }
            list.add(row);
        }
        tag.put("entries", list);
        return tag;
    }

    /**
     * Each UUID becomes a four-int array, the exact length readUuids accepts.
     */
    private static ListTag uuidList(Collection<UUID> values) {
        ListTag list = new ListTag();
        for (UUID id : values) list.add(new IntArrayTag(UUIDUtil.uuidToIntArray(id)));
        return list;
    }
}
