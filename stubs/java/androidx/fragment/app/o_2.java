// Stand-in for the registry-provider lambda of androidx Fragment.registerForActivityResult
// (obfuscated o_2), which the app has inlined in MainFragment's constructor: it gives the
// fragment's host activity, which keeps the registrations.
package androidx.fragment.app;

public final class o_2 {
    private final Fragment fragment;

    public o_2(Fragment fragment) {
        this.fragment = fragment;
    }

    FragmentActivity apply() {
        if (fragment.host == null) throw new IllegalStateException("Fragment " + fragment + " is not attached");
        return fragment.host;
    }
}
