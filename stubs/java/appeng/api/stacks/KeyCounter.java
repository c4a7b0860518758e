// Stand-in for AE2's KeyCounter: amounts by key; a key at zero is dropped.
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.*;

import java.util.Iterator;

public final class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

    public long get(AEKey key) {
        return amounts.getLong(key);
    }

    /**
     * A key that reaches zero is dropped at once; AE2's KeyCounter keeps zero entries until
     * removeZeros is called.
     */
    public void add(AEKey key, long amount) {
        if (amounts.addTo(key, amount) + amount == 0L) {
            amounts.removeLong(key);
        }
    }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() {
        return amounts.object2LongEntrySet().fastIterator();
    }
}
