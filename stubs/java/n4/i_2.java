package n4;

/** Stand-in for play_billing's RegularImmutableList (R8 name n4.i_2); n is the empty list. */
public final class i_2 extends e_2 {
    public static final i_2 n = new i_2(new Object[0]);
    private final Object[] items;

    i_2(Object[] items) {
        this.items = items;
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
