// Stand-in for androidx.appcompat.app.AppCompatActivity (androidx.appcompat, an AAR): the fragment
// host of FragmentActivity plus getDelegate(), which ThemedMainActivity's inlined
// getSupportActionBar().hide() reads.
package androidx.appcompat.app;

public class AppCompatActivity extends androidx.fragment.app.FragmentActivity {
    private AppCompatDelegateImpl delegate;

    public AppCompatDelegateImpl getDelegate() {
        if (delegate == null) delegate = new AppCompatDelegateImpl(this);
        return delegate;
    }
}
