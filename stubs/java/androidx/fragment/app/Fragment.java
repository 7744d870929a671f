// Stand-in for androidx.fragment.app.Fragment (androidx.fragment, an AAR that Maven can't use).
// The host calls the lifecycle methods (onAttach, onCreate, onCreateView, onDestroyView, onPause,
// onResume), whose defaults only set mCalled (onCreateView gives no view).
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class Fragment {
    static final int INITIALIZING = -1, ATTACHED = 0, CREATED = 1, VIEW_CREATED = 2, RESUMED = 3;

    public String mTag;
    public boolean mCalled;
    public View mView;
    public Fragment mParentFragment;
    public int mState = INITIALIZING;
    /** Run at attach: registrations made before the fragment had a host. */
    public final ArrayList<p_2> mOnPreAttachedListeners = new ArrayList<>();

    FragmentActivity host;
    boolean added;
    int containerId;
    FragmentManager children;

    public Fragment() {
    }

    public void onAttach(Context context) { mCalled = true; }

    public void onCreate(Bundle savedInstanceState) { mCalled = true; }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }

    public void onDestroyView() { mCalled = true; }

    public void onPause() { mCalled = true; }

    public void onResume() { mCalled = true; }

    public void onConfigurationChanged(Configuration newConfig) { mCalled = true; }

    public final FragmentActivity getActivity() { return host; }

    /**
     * androidx throws IllegalStateException when the fragment is not yet attached to a host; this
     * stub builds the child manager at any time, even before attach.
     */
    public final FragmentManager getChildFragmentManager() {
        if (children == null) children = new FragmentManager(null, this);
        return children;
    }

    public final Context getContext() { return host; }

    public final Context requireContext() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return host;
    }

    public final Resources getResources() { return requireContext().getResources(); }

    public final String getString(int resId) { return getResources().getString(resId); }
    public final CharSequence getText(int resId) { return getResources().getText(resId); }

    public final boolean isAdded() { return host != null && added; }
}
