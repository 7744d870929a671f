/*
 * Stand-in for androidx.preference.PreferenceViewHolder (androidx.preference, an AAR): the view
 * holder of one preference row, handed to Preference.onBindViewHolder.
 */
package androidx.preference;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PreferenceViewHolder extends RecyclerView.ViewHolder {
    public PreferenceViewHolder(View itemView) {
        super(itemView);
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
