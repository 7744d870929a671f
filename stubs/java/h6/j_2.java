// Stand-in for Gson's Excluder under the name this code uses: m is its "require @Expose" flag,
// which f6.j_2.a() hands on to the real Gson (com.google.gson 2.10.1).
package h6;

public final class j_2 {
    public boolean m;

    @Override
    public j_2 clone() {
        j_2 copy = new j_2();
        copy.m = m;
        return copy;
    }
}
