/*
 * Gives a live set view of a SmallSortedMap's entries. Its iterator walks the map's entryList by
 * index, then the overflowEntries map through an iterator made on first need. Every call rereads
 * the map's fields, so removals made through the iterator stay in step. remove goes through the
 * map's checkMutable, then either removeArrayEntry or the overflow iterator's own remove. size is
 * the map's own size.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The entry-set view of a SmallSortedMap. Kind 1 (the only one built) runs over the sorted list
 * first and then over the overflow map, so entries come in ascending key order.
 */
public final class EntrySet extends AbstractSet {
    public final SmallSortedMap map;

    public final int kind;

    public EntrySet(SmallSortedMap map, int kind) {
        this.map = map;
        this.kind = kind;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            // Index of the last list entry returned; -1 before the first next. It keeps growing
            // past the list end while overflow entries are handed out, which is how remove tells
            // the two sources apart.
            private int position = -1;
            private boolean nextCalledBeforeRemove;
            private Iterator overflowIterator;

            // Built only when first needed, so a map without overflow entries never creates this
            // iterator.
            private Iterator overflow() {
                if (this.overflowIterator == null) {
                    this.overflowIterator = EntrySet.this.map.overflowEntries.entrySet().iterator();
                }
                return this.overflowIterator;
            }

            @Override
            public boolean hasNext() {
                return this.position + 1 < EntrySet.this.map.entryList.size()
                        || (!EntrySet.this.map.overflowEntries.isEmpty() && overflow().hasNext());
            }

            @Override
            public Object next() {
                this.nextCalledBeforeRemove = true;
                if (++this.position < EntrySet.this.map.entryList.size()) {
                    return EntrySet.this.map.entryList.get(this.position);
                }
                if (EntrySet.this.map.overflowEntries.isEmpty()) {
                    throw new NoSuchElementException();
                }
                return overflow().next();
            }

            @Override
            public void remove() {
                // Allows one remove per next, so two removes in a row throw.
                if (!this.nextCalledBeforeRemove) {
                    throw new IllegalStateException("remove() was called before next()");
                }
                this.nextCalledBeforeRemove = false;
                EntrySet.this.map.checkMutable();
                if (this.position < EntrySet.this.map.entryList.size()) {
                    // After removing at position, the next entry shifts into that slot, so
                    // position steps back one. For example, removing at 2 leaves position 1, and
                    // the next call to next reads index 2 again.
                    EntrySet.this.map.removeArrayEntry(this.position--);
                } else {
                    // A position at or past the list end means the last entry came from the
                    // overflow iterator.
                    overflow().remove();
                }
            }
        };
    }

    @Override
    public int size() {
        return this.map.size();
    }
}
