package n4;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Stand-in for play_billing's ImmutableList iterator type (R8 name n4.c_2): the empty iterator. */
public final class c_2 implements Iterator<Object> {
    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Object next() {
        throw new NoSuchElementException();
    }
}
