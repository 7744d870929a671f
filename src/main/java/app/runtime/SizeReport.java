/*
 * Describes a named collection by its element count, writing the name with size=N and the elements
 * through Describable.writeEntry.
 */
package app.runtime;

import java.io.IOException;
import java.util.Collection;

public final class SizeReport implements Describable {
    public final String name;
    public final Collection<?> items;

    public SizeReport(String name, Collection<?> items) {
        this.name = name;
        this.items = items;
    }

    @Override
    public final void writeTo(Appendable out, String indent) throws IOException {
        // A null collection reports size=0 and passes a null array; otherwise the array is a
        // snapshot taken once.
        Object[] array = items == null ? null : items.toArray();
        Describable.writeEntry(out, indent, name + " size=" + (array == null ? 0 : array.length), array);
    }
}
