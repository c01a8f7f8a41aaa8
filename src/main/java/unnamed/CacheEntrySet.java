/*
 * A live entry-set view over an IndexedMap: each iterator() call creates a new EntryIterator, and
 * size() reads the map's size field directly.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * 映射条目的集合视图：迭代由 EntryIterator 完成，大小直接取自映射。
 */
public final class CacheEntrySet extends AbstractSet {
    public final IndexedMap map;

    public CacheEntrySet(IndexedMap map) {
        this.map = map;
    }

    @Override
    public final Iterator iterator() {
        return new EntryIterator(this.map);
    }

    @Override
    public final int size() {
        return this.map.size;
    }
}
