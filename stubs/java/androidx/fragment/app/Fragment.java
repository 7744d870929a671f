// Stand-in for androidx.fragment.app.Fragment (androidx.fragment, an AAR that Maven can't use).
// Members under both spellings: the host calls the real name
// (onAttach, onCreate, onCreateView, onDestroyView, onPause, onResume), whose default calls the
// obfuscated one (L, M, N, P, S, T), whose default only sets L (mCalled). A subclass may override
// either spelling and is called once. Fields: G tag, L mCalled, N view, D parent, j state.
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

    public String G;
    public boolean L;
    public View N;
    public Fragment D;
    public int j = INITIALIZING;
    /** Run at attach: registrations made before the fragment had a host. */
    public final ArrayList<p_2> a0 = new ArrayList<>();

    t_2 host;
    boolean added;
    int containerId;
    FragmentManager children;

    public Fragment() {
    }

    public void onAttach(Context context) { L(context); }
    public void L(Context context) { L = true; }

    public void onCreate(Bundle savedInstanceState) { M(savedInstanceState); }
    public void M(Bundle savedInstanceState) { L = true; }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return N(inflater, container, savedInstanceState);
    }
    public View N(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }

    public void onDestroyView() { P(); }
    public void P() { L = true; }

    public void onPause() { S(); }
    public void S() { L = true; }

    public void onResume() { T(); }
    public void T() { L = true; }

    public void onConfigurationChanged(Configuration newConfig) { L = true; }

    /** getActivity() */
    public final t_2 w() { return host; }

    /** getChildFragmentManager() */
    public final FragmentManager x() {
        if (children == null) children = new FragmentManager(null, this);
        return children;
    }

    public final Context getContext() { return host; }
    public final Context y() { return getContext(); }

    public final Context requireContext() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return host;
    }

    public final Resources getResources() { return requireContext().getResources(); }
    public final Resources C() { return getResources(); }

    public final String getString(int resId) { return getResources().getString(resId); }
    public final String F(int resId) { return getString(resId); }
    public final String H(int resId) { return getString(resId); }
    public final CharSequence getText(int resId) { return getResources().getText(resId); }

    /** isAdded() */
    public final boolean I() { return host != null && added; }
}
