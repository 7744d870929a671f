/*
 * Cycles the state of a source in an OBS scene source list when its row is tapped, storing the
 * state in the adapter's flags map. It then refreshes the list and, for the current scene, a
 * detail text summarising how many sources are in state 1 and in state 2.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

public final class ObsSourceItemClickListener implements AdapterView.OnItemClickListener {
    public final ObsActionView host;
    public final TextView sourceDetailText;

    public ObsSourceItemClickListener(ObsActionView host, TextView detailText) {
        this.host = host;
        this.sourceDetailText = detailText;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Taps on rows that aren't source name strings, or in a list not backed by
        // SourceListAdapter, are ignored.
        if (!(item instanceof String)) return;
        String sourceName = (String) item;
        if (parent.getAdapter() == null) return;
        if (!(parent.getAdapter() instanceof ObsActionView.SourceListAdapter)) return;

        ObsActionView.SourceListAdapter adapter = (ObsActionView.SourceListAdapter) parent.getAdapter();
        Integer state = adapter.flags.get(sourceName);
        Integer newState;

        // The low two bits cycle through none -> 1 -> 2 -> none.
        if (state == null) {
            newState = 1;
        } else {
            // Bits above the low two are kept. Example: state 6 (binary 110) has mode 2 and
            // becomes 4, state 5 becomes 6, and a mode of 0 or 3 becomes 1.
            int mode = state & 3;
            if (mode == 1) {
                newState = (state & ~3) | 2;
            } else if (mode == 2) {
                newState = state & ~3;
            } else {
                newState = (state & ~3) | 1;
            }
        }

        adapter.flags.put(sourceName, newState);
        adapter.notifyDataSetChanged();

        // The summary is rebuilt only while a scene name is set. Otherwise the detail text keeps
        // its previous content.
        if (host.currentSceneName != null) {
            int ons = adapter.countItems(1);
            int offs = adapter.countItems(2);
            String summary = host.buildSourceSummary(ons, offs);
            sourceDetailText.setText(host.getContext().getString(R.string.s_dialog_selectobssourceswitch, host.currentSceneName, summary));
            sourceDetailText.setVisibility(View.VISIBLE);
        }
    }
}
