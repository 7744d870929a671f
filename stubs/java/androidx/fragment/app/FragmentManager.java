// Stand-in for androidx.fragment.app.FragmentManager (androidx.fragment, an AAR). Holds the added
// fragments of an activity (getSupportFragmentManager()) or of a fragment
// (getChildFragmentManager()), attaches their views into
// the container views they were added to, moves them through their lifecycle with the host's,
// and keeps the back stack. Transactions and pops run in order on the main looper, as in the
// library.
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

    private final FragmentActivity activity;
    final Fragment parent;
    final ArrayList<Fragment> added = new ArrayList<>();
    final ArrayList<BackStackRecord> backStack = new ArrayList<>();
    int state = Fragment.INITIALIZING;
    private final Handler handler = new Handler(Looper.getMainLooper());

    FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
        if (parent != null) state = Math.min(parent.mState, Fragment.RESUMED);
    }

    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).containerId == id) return added.get(i);
        }
        return null;
    }

    /** findFragmentByTag: the added fragments first, then those kept by the back stack. */
    public Fragment findFragmentByTag(String tag) {
        ArrayList<Fragment> all = new ArrayList<>();
        for (BackStackRecord record : backStack) all.addAll(record.removed);
        all.addAll(added);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(all.get(i).mTag)) return all.get(i);
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(added);
    }

    /**
     * Entries carry no name here (the code adds them by addToBackStack(null)), so the
     * name is not matched: flags 0 pops the top entry, POP_BACK_STACK_INCLUSIVE all of them.
     */
    public void popBackStack(String name, int flags) {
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

    FragmentActivity host() {
        return parent != null ? parent.host : activity;
    }

    void enqueue(Runnable op) {
        handler.post(op);
    }

    void add(Fragment f, int containerId, String tag) {
        if (added.contains(f)) return;
        f.containerId = containerId;
        if (tag != null) f.mTag = tag;
        f.added = true;
        added.add(f);
        moveTo(f, state);
    }

    /** Removes f; kept, it keeps its state below its view (back stack), else it is torn down. */
    void remove(Fragment f, boolean keep) {
        added.remove(f);
        f.added = false;
        moveTo(f, keep ? Math.min(f.mState, Fragment.CREATED) : Fragment.INITIALIZING);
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
        FragmentActivity host = host();
        if (f.mState < Fragment.ATTACHED && target >= Fragment.ATTACHED) {
            f.host = host;
            f.mParentFragment = parent;
            for (p_2 listener : new ArrayList<>(f.mOnPreAttachedListeners)) listener.onPreAttached();
            f.mOnPreAttachedListeners.clear();
            f.mState = Fragment.ATTACHED;
            f.onAttach(host);
        }
        if (f.mState < Fragment.CREATED && target >= Fragment.CREATED) {
            f.mState = Fragment.CREATED;
            f.onCreate(null);
            if (f.children != null) f.children.dispatch(Fragment.CREATED);
        }
        if (f.mState < Fragment.VIEW_CREATED && target >= Fragment.VIEW_CREATED) {
            View root = parent != null ? parent.mView : host.getWindow().getDecorView();
            ViewGroup container = root == null ? null : (ViewGroup) root.findViewById(f.containerId);
            if (container == null) {
                throw new IllegalArgumentException("No view found for id 0x"
                        + Integer.toHexString(f.containerId) + " for fragment " + f);
            }
            View view = f.onCreateView(LayoutInflater.from(host), container, null);
            f.mView = view;
            f.mState = Fragment.VIEW_CREATED;
            if (view != null) container.addView(view);
            if (f.children != null) f.children.dispatch(Fragment.VIEW_CREATED);
        }
        if (f.mState < Fragment.RESUMED && target >= Fragment.RESUMED) {
            f.mState = Fragment.RESUMED;
            f.onResume();
            if (f.children != null) f.children.dispatch(Fragment.RESUMED);
        }
        if (f.mState >= Fragment.RESUMED && target < Fragment.RESUMED) {
            if (f.children != null) f.children.dispatch(Fragment.VIEW_CREATED);
            f.onPause();
            f.mState = Fragment.VIEW_CREATED;
        }
        if (f.mState >= Fragment.VIEW_CREATED && target < Fragment.VIEW_CREATED) {
            if (f.children != null) f.children.dispatch(Fragment.CREATED);
            f.onDestroyView();
            if (f.mView != null && f.mView.getParent() instanceof ViewGroup) ((ViewGroup) f.mView.getParent()).removeView(f.mView);
            f.mView = null;
            f.mState = Fragment.CREATED;
        }
        if (f.mState >= Fragment.ATTACHED && target < Fragment.ATTACHED) {
            if (f.children != null) f.children.dispatch(Fragment.INITIALIZING);
            f.children = null;
            f.host = null;
            f.mParentFragment = null;
            f.mState = Fragment.INITIALIZING;
        }
    }
}
