/*
 * Tests ShipState against the stubbed server, where each MinecraftServer opens its own overworld
 * data storage over the given world folder. The tests cover getting and persisting the record,
 * tracking by action id with the dirty flag, counting an owner's active actions, a full save and
 * load round trip, and how load treats missing or malformed rows. The ids helper keeps the order
 * entries returns, so list assertions also check order.
 */
package com.privavel.ambush;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShipStateTest {
    static final UUID OWNER = UUID.randomUUID();

    /**
     * Leaves actionId as Entry sets it, so tests that add two such entries without setting ids
     * need those ids to differ, or the second would replace the first.
     */
    static ShipState.Entry entry(UUID owner, ShipState.Phase phase) {
        ShipState.Entry entry = new ShipState.Entry();
        entry.ownerId = owner;
        entry.phase = phase;
        return entry;
    }

    static List<UUID> ids(ShipState state) { return state.entries().stream().map(entry -> entry.actionId).toList(); }

    @Test
    void getOpensOneRecordForTheWorldAndReadsItBackAfterASave(@TempDir Path world) {
        MinecraftServer server = new MinecraftServer(world);
        ShipState state = ShipState.get(server);
        assertTrue(state.entries().isEmpty());
        assertSame(state, ShipState.get(server));
        ShipState.Entry first = entry(OWNER, ShipState.Phase.QUEUED), second = entry(OWNER, ShipState.Phase.QUEUED);
        state.add(first);
        state.add(second);
        // The storage writes only data marked dirty, so this passes only if add marks the state
        // dirty; without the save, the new server below finds no file and gets an empty record.
        server.overworld().getDataStorage().save();
        // A new server has its own storage with an empty cache, so this reads the file written
        // above instead of reusing the object.
        assertEquals(List.of(first.actionId, second.actionId), ids(ShipState.get(new MinecraftServer(world))));
    }

    @Test
    void trackingKeepsInsertionOrderAndMarksTheDataDirty() {
        ShipState state = new ShipState();
        ShipState.Entry first = entry(OWNER, ShipState.Phase.QUEUED), second = entry(OWNER, ShipState.Phase.QUEUED);
        // The later entry has the lower id, so an order by id or hash differs from insertion order.
        first.actionId = new UUID(0, 2);
        second.actionId = new UUID(0, 1);
        ShipState.Entry replacement = entry(OWNER, ShipState.Phase.PLACING);
        // Sharing first's id, the replacement should take first's place, ahead of second, rather
        // than be appended.
        replacement.actionId = first.actionId;
        state.add(first);
        state.add(second);
        state.add(replacement);
        assertEquals(List.of(first.actionId, second.actionId), ids(state));
        assertSame(replacement, state.get(first.actionId));
        assertTrue(state.isDirty());

        // Clearing the flag first means each later assertion shows what the following call alone
        // did; removing an unknown id must leave it clear.
        state.setDirty(false);
        state.remove(UUID.randomUUID());
        assertFalse(state.isDirty());
        state.remove(second.actionId);
        assertTrue(state.isDirty());
        assertNull(state.get(second.actionId));

        state.setDirty(false);
        state.changed();
        assertTrue(state.isDirty());
    }

    @Test
    void activeForCountsTheOwnersActionsThatHaveNotFailed() {
        ShipState state = new ShipState();
        // Each phase once, then an extra FAILED entry, another owner's, and one with no owner,
        // which must be skipped without error; with five phases, say, the expected count is four,
        // one per phase other than FAILED.
        for (ShipState.Phase phase : ShipState.Phase.values()) state.add(entry(OWNER, phase));
        state.add(entry(OWNER, ShipState.Phase.FAILED));
        state.add(entry(UUID.randomUUID(), ShipState.Phase.QUEUED));
        state.add(entry(null, ShipState.Phase.QUEUED));
        assertEquals(ShipState.Phase.values().length - 1, state.activeFor(OWNER));
    }

    @Test
    void saveThenLoadKeepsEveryField() throws IllegalAccessException {
        // Every field gets a value other than its default, so a field that save or load drops
        // shows up as a mismatch below.
        ShipState.Entry entry = entry(OWNER, ShipState.Phase.OPERATIONAL);
        entry.parentActionId = UUID.randomUUID();
        entry.subLevelId = UUID.randomUUID();
        entry.childSubLevelIds.addAll(List.of(UUID.randomUUID(), UUID.randomUUID()));
        entry.ownedEntityIds.add(UUID.randomUUID());
        entry.baselineBlocks.addAll(List.of(5L, -7L));
        entry.destroyedBlocks.add(9L);
        entry.completedActivations.addAll(List.of("door", "bridge"));
        entry.eventLastFired.put("alarm", 40L);
        entry.dimension = "minecraft:the_nether";
        entry.templateId = "raft";
        entry.structureKey = "dock";
        entry.actionJson = "{\"kind\":\"sail\"}";
        entry.createdAt = 1;
        entry.nextAttemptAt = 2;
        entry.operationalAt = 3;
        entry.cleanupAt = 4;
        entry.attempts = 5;
        entry.maxAttempts = 6;
        entry.generationDepth = 7;
        entry.anchor = new Vec3(1.5, 64, -2.25);
        entry.failureReason = "blocked";
        entry.ticketHeld = true;
        entry.healthScanCursor = 8;
        ShipState state = new ShipState();
        state.add(entry);

        ShipState.Entry loaded = ShipState.load(state.save(new CompoundTag(), null), null).get(entry.actionId);
        for (Field field : ShipState.Entry.class.getDeclaredFields()) {
            Object want = field.get(entry), got = field.get(loaded);
            // The Vec3 stub has no equals, so anchors are compared by coordinates; every other
            // field, collections included, is compared with equals.
            if (want instanceof Vec3 a && got instanceof Vec3 b)
                assertArrayEquals(new double[] {a.x, a.y, a.z}, new double[] {b.x, b.y, b.z});
            else assertEquals(want, got, field.getName());
        }
    }

    @Test
    void loadDropsRowsWithoutIdsAndFillsWhatIsMissingOrUnknown() {
        UUID child = UUID.randomUUID();
        // One row lacks an action id and one an owner id; load is expected to drop both and keep
        // only the third.
        CompoundTag noAction = new CompoundTag(), noOwner = new CompoundTag(), row = new CompoundTag();
        noAction.putUUID("owner_id", OWNER);
        noOwner.putUUID("action_id", UUID.randomUUID());
        row.putUUID("action_id", UUID.randomUUID());
        row.putUUID("owner_id", OWNER);
        row.putString("phase", "SUNK");
        ListTag children = new ListTag();
        // Three ints cannot form a UUID, so load is expected to skip this element and keep only
        // the valid child id.
        children.add(new IntArrayTag(new int[] {1, 2, 3}));
        children.add(new IntArrayTag(UUIDUtil.uuidToIntArray(child)));
        row.put("child_sublevels", children);
        ListTag rows = new ListTag();
        rows.addAll(List.of(noAction, noOwner, row));
        CompoundTag tag = new CompoundTag();
        tag.put("entries", rows);

        ShipState state = ShipState.load(tag, null);
        assertEquals(List.of(row.getUUID("action_id")), ids(state));
        ShipState.Entry loaded = state.get(row.getUUID("action_id"));
        assertEquals(ShipState.Phase.RETRY, loaded.phase);
        // The stub reads a missing int as 0, so a result of 1 means load handles the absent key
        // itself.
        assertEquals(1, loaded.maxAttempts);
        assertNull(loaded.anchor);
        assertEquals(Set.of(child), loaded.childSubLevelIds);
    }
}
