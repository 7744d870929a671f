/*
 * Routes page press events to the fragments the fragment manager currently holds. A MainFragment
 * records the press, and an ActionHost shows the step hint for that page. The single page fragment
 * is created lazily and then reused, and the other lifecycle and page hooks add nothing to the
 * superclass.
 */
package com.welralio.mictrigger;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

public class MainActivity extends BaseActivity
{
    public MainFragment triggerFragment;

    /**
     * Synchronized so overlapping page events reach the fragments one at a time; because of the
     * else-if, a fragment matching both types only gets recordPress.
     */
    @Override
    public final synchronized void onPageAction(int pageindex, boolean isPress)
    {
        // Visit all fragments of the fragment manager
        List<Fragment> childFrags = getSupportFragmentManager().getFragments();
        for (Fragment frag : childFrags)
        {
            if (frag == null) { continue; }
            // Give the event to the fragments that handle it
            if (frag instanceof MainFragment)
            {
                MainFragment mainFrag = (MainFragment)frag;
                mainFrag.recordPress(pageindex, isPress);
            }
            else if (frag instanceof ActionHost)
            {
                ActionHost host = (ActionHost)frag;
                host.showStepHint(pageindex);
            }
        }
    }

    @Override
    public final void onConnectionChanged()
    {
    }

    @Override
    public final Fragment createPageFragment()
    {
        // Created on the first call and returned on every later call, so the field and the page
        // share one instance.
        if (triggerFragment == null) { triggerFragment = new MainFragment(); }
        return triggerFragment;
    }

    @Override
    public final void setupPages()
    {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

}
