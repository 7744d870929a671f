// Stand-in for androidx.fragment.app.BackStackRecord, the FragmentTransaction of androidx.fragment
// (an AAR): new BackStackRecord(fm) = fm.beginTransaction(). The commit runs on the main looper; a record on the
// back stack keeps the fragments it replaced, and popping it puts them back.
package androidx.fragment.app;

import java.util.ArrayList;

public class BackStackRecord {
    private final FragmentManager fm;
    private final ArrayList<Fragment> added = new ArrayList<>();
    final ArrayList<Fragment> removed = new ArrayList<>();
    private boolean addToBackStack;

    public BackStackRecord(FragmentManager fm) {
        this.fm = fm;
    }

    public BackStackRecord replace(int containerId, Fragment fragment, String tag) {
        fragment.containerId = containerId;
        if (tag != null) fragment.mTag = tag;
        added.add(fragment);
        return this;
    }

    public BackStackRecord addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    public int commit() {
        fm.enqueue(this::run);
        if (!addToBackStack) return -1;
        return fm.backStack.size();
    }

    private void run() {
        for (Fragment f : added) {
            for (Fragment old : new ArrayList<>(fm.added)) {
                if (old != f && old.containerId == f.containerId) {
                    fm.remove(old, addToBackStack);
                    removed.add(old);
                }
            }
            fm.add(f, f.containerId, f.mTag);
        }
        if (addToBackStack) fm.backStack.add(this);
    }

    void pop() {
        for (int i = added.size() - 1; i >= 0; i--) fm.remove(added.get(i), false);
        for (Fragment f : removed) fm.add(f, f.containerId, null);
    }
}
