// Stand-in for the OnPreAttachedListener of androidx Fragment.registerForActivityResult
// (obfuscated p_2), inlined in MainFragment: onPreAttached() registers the contract and callback
// with the host and puts the launcher into the shared reference. The fragment runs it at attach
// (mOnPreAttachedListeners).
package androidx.fragment.app;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.concurrent.atomic.AtomicReference;

public final class p_2 {
    private final o_2 registry;
    private final AtomicReference<q_2.Launcher> reference;
    private final ActivityResultContracts.StartActivityForResult contract;
    private final ActivityResultCallback<Object> callback;

    @SuppressWarnings("unchecked")
    public p_2(Fragment fragment, o_2 registry, AtomicReference reference, ActivityResultContracts.StartActivityForResult contract,
            ActivityResultCallback callback) {
        this.registry = registry;
        this.reference = reference;
        this.contract = contract;
        this.callback = callback;
    }

    public void onPreAttached() {
        reference.set(registry.apply().register(contract, callback));
    }
}
