// Stand-in for androidx.fragment.app.FragmentManager (androidx.fragment, an AAR). Holds the added
// fragments of an activity (t_2.p()) or of a fragment (Fragment.x()), attaches their views into
// the container views they were added to, moves them through their lifecycle with the host's,
// and keeps the back stack. Transactions and pops run in order on the main looper, as in the
// library. C findFragmentById, D findFragmentByTag, G getFragments, Q popBackStack.
package androidx.fragment.app;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = 1;

    private final t_2 activity;
    final Fragment parent;
    final ArrayList<Fragment> added = new ArrayList<>();
    final ArrayList<BackStackRecord> backStack = new ArrayList<>();
    int state = Fragment.INITIALIZING;
    private final Handler handler = new Handler(Looper.getMainLooper());

    FragmentManager(t_2 activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
        if (parent != null) state = Math.min(parent.j, Fragment.RESUMED);
    }

    public Fragment C(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).containerId == id) return added.get(i);
        }
        return null;
    }

    /** findFragmentByTag: the added fragments first, then those kept by the back stack. */
    public Fragment D(String tag) {
        ArrayList<Fragment> all = new ArrayList<>();
        for (BackStackRecord record : backStack) all.addAll(record.removed);
        all.addAll(added);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(all.get(i).G)) return all.get(i);
        }
        return null;
    }

    public List<Fragment> G() {
        return new ArrayList<>(added);
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(G());
    }

    /**
     * popBackStack(name, flags). Entries carry no name here (c() is addToBackStack(null)), so the
     * name is not matched: flags 0 pops the top entry, POP_BACK_STACK_INCLUSIVE all of them.
     */
    public void Q(String name, int flags) {
        handler.post(() -> {
            int keep = (flags & POP_BACK_STACK_INCLUSIVE) != 0 ? 0 : backStack.size() - 1;
            while (backStack.size() > Math.max(keep, 0)) popNow();
        });
    }

    /** Pops the top back stack entry now; false when there is none. */
    boolean popNow() {
        if (backStack.isEmpty()) return false;
        backStack.remove(backStack.size() - 1).pop();
        return true;
    }

    t_2 host() {
        return parent != null ? parent.host : activity;
    }

    void enqueue(Runnable op) {
        handler.post(op);
    }

    void add(Fragment f, int containerId, String tag) {
        if (added.contains(f)) return;
        f.containerId = containerId;
        if (tag != null) f.G = tag;
        f.added = true;
        added.add(f);
        moveTo(f, state);
    }

    /** Removes f; kept, it keeps its state below its view (back stack), else it is torn down. */
    void remove(Fragment f, boolean keep) {
        added.remove(f);
        f.added = false;
        moveTo(f, keep ? Math.min(f.j, Fragment.CREATED) : Fragment.INITIALIZING);
    }

    void dispatch(int newState) {
        state = newState;
        for (Fragment f : new ArrayList<>(added)) moveTo(f, newState);
    }

    void dispatchConfigurationChanged(Configuration config) {
        for (Fragment f : new ArrayList<>(added)) {
            f.onConfigurationChanged(config);
            if (f.children != null) f.children.dispatchConfigurationChanged(config);
        }
    }

    private void moveTo(Fragment f, int target) {
        t_2 host = host();
        if (f.j < Fragment.ATTACHED && target >= Fragment.ATTACHED) {
            f.host = host;
            f.D = parent;
            for (p_2 listener : new ArrayList<>(f.a0)) listener.a();
            f.a0.clear();
            f.j = Fragment.ATTACHED;
            f.onAttach(host);
        }
        if (f.j < Fragment.CREATED && target >= Fragment.CREATED) {
            f.j = Fragment.CREATED;
            f.onCreate(null);
            if (f.children != null) f.children.dispatch(Fragment.CREATED);
        }
        if (f.j < Fragment.VIEW_CREATED && target >= Fragment.VIEW_CREATED) {
            View root = parent != null ? parent.N : host.getWindow().getDecorView();
            ViewGroup container = root == null ? null : (ViewGroup) root.findViewById(f.containerId);
            if (container == null) {
                throw new IllegalArgumentException("No view found for id 0x"
                        + Integer.toHexString(f.containerId) + " for fragment " + f);
            }
            View view = f.onCreateView(LayoutInflater.from(host), container, null);
            f.N = view;
            f.j = Fragment.VIEW_CREATED;
            if (view != null) container.addView(view);
            if (f.children != null) f.children.dispatch(Fragment.VIEW_CREATED);
        }
        if (f.j < Fragment.RESUMED && target >= Fragment.RESUMED) {
            f.j = Fragment.RESUMED;
            f.onResume();
            if (f.children != null) f.children.dispatch(Fragment.RESUMED);
        }
        if (f.j >= Fragment.RESUMED && target < Fragment.RESUMED) {
            if (f.children != null) f.children.dispatch(Fragment.VIEW_CREATED);
            f.onPause();
            f.j = Fragment.VIEW_CREATED;
        }
        if (f.j >= Fragment.VIEW_CREATED && target < Fragment.VIEW_CREATED) {
            if (f.children != null) f.children.dispatch(Fragment.CREATED);
            f.onDestroyView();
            if (f.N != null && f.N.getParent() instanceof ViewGroup) ((ViewGroup) f.N.getParent()).removeView(f.N);
            f.N = null;
            f.j = Fragment.CREATED;
        }
        if (f.j >= Fragment.ATTACHED && target < Fragment.ATTACHED) {
            if (f.children != null) f.children.dispatch(Fragment.INITIALIZING);
            f.children = null;
            f.host = null;
            f.D = null;
            f.j = Fragment.INITIALIZING;
        }
    }
}
