// Stand-in for androidx.appcompat.app.AppCompatActivity (obfuscated e.d_2; androidx.appcompat, an
// AAR): the fragment host of t_2 plus t() = getDelegate(), which ThemedMainActivity's inlined
// getSupportActionBar().hide() reads.
package e;

public class d_2 extends androidx.fragment.app.t_2 {
    private g_2 delegate;

    public g_2 t() {
        if (delegate == null) delegate = new g_2(this);
        return delegate;
    }
}
