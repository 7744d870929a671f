package n4;

import java.util.AbstractList;
import java.util.Collection;

/** Stand-in for play_billing's ImmutableList (R8 name n4.e_2): an unmodifiable list. */
public abstract class e_2 extends AbstractList<Object> {
    /** The empty iterator constant. */
    public static final c_2 k = new c_2();

    /** copyOf: an unmodifiable copy of the collection. */
    public static e_2 t(Collection items) {
        return new i_2(items.toArray());
    }
}
