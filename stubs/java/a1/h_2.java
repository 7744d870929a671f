/*
 * Stand-in for androidx.preference.PreferenceViewHolder (R8 name a1.h_2; androidx.preference, an
 * AAR): the view holder of one preference row, handed to Preference.o (onBindViewHolder).
 */
package a1;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class h_2 extends RecyclerView.ViewHolder {
    /** itemView */
    public final View a;

    public h_2(View itemView) {
        super(itemView);
        a = itemView;
    }

    /** findViewById */
    public View q(int id) {
        return a.findViewById(id);
    }
}
