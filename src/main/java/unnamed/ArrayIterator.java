/*
 * Walks the given array from index 0 upward and hands out one element per next() call.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates over the elements of an array in order. */
public final class ArrayIterator<T> implements Iterator<T> {
    private final T[] array;
    private int index;

    public ArrayIterator(T[] array) {
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.array.length;
    }

    @Override
    public T next() {
        if (this.index >= this.array.length) {
            throw new NoSuchElementException();
        }
        // The post-increment returns the current element and then advances, so for a three-element
        // array hasNext turns false after the third call.
        return this.array[this.index++];
    }
}
