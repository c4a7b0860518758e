// Stand-in for Minecraft's CompoundTag: named tags; a missing or mistyped key reads as 0, "" or empty.
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    private record Value(byte getId, Object value) implements Tag {
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public void putInt(String key, int value) {
        tags.put(key, new Value(TAG_INT, value));
    }

    public void putLong(String key, long value) {
        tags.put(key, new Value(TAG_LONG, value));
    }

    public void putString(String key, String value) {
        tags.put(key, new Value(TAG_STRING, value));
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /**
     * Type 99, which Minecraft reads as any number tag, matches nothing here.
     */
    public boolean contains(String key, int type) {
        return tags.containsKey(key) && tags.get(key).getId() == type;
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public long getLong(String key) {
        return tags.get(key) instanceof Value value && value.value() instanceof Number number ? number.longValue() : 0L;
    }

    public String getString(String key) {
        return contains(key, TAG_STRING) ? (String) ((Value) tags.get(key)).value() : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == elementType)) {
            return list;
        }
        return new ListTag();
    }
}
