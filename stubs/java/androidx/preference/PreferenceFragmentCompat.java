/*
 * Stand-in for androidx.preference.PreferenceFragmentCompat (androidx.preference:preference, an
 * AAR), also named b_2 in the code; R8 member names as the app uses them. A fragment whose
 * onCreatePreferences inflates a preference XML screen (res/xml) into its PreferenceManager; its
 * view is a RecyclerView of the screen's rows, each bound through Preference.o.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayDeque;
import java.util.ArrayList;

import a1.h_2;

public abstract class PreferenceFragmentCompat extends Fragment implements b_2 {
    /** mPreferenceManager */
    public PreferenceManager d0;
    /** mList */
    public RecyclerView e0;

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d0 = new PreferenceManager(getContext());
        onCreatePreferences(savedInstanceState, null);
    }

    /**
     * Inflates the screen: each tag names its class, short names in this package, others fully
     * qualified, built through its (Context, AttributeSet) constructor. rootKey (a sub-screen to
     * show) is always null in this app.
     */
    public void setPreferencesFromResource(int preferencesResId, String rootKey) {
        Context context = getContext();
        ArrayDeque<Preference> open = new ArrayDeque<>();
        try (XmlResourceParser parser = context.getResources().getXml(preferencesResId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG) {
                    open.pop();
                } else if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    Preference p = (Preference) Class.forName(name.indexOf('.') < 0 ? "androidx.preference." + name : name)
                            .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
                    if (open.isEmpty()) d0.h = (PreferenceScreen) p;
                    else ((PreferenceGroup) open.peek()).children.add(p);
                    p.attach(d0);
                    open.push(p);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot inflate preference screen " + preferencesResId, e);
        }
    }

    /** findPreference */
    @Override
    public Preference b(String key) {
        return d0 == null ? null : d0.a(key);
    }

    /** The screen's rows in one scrolling column. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        e0 = new RecyclerView(inflater.getContext(), null);
        e0.setLayoutManager(new GridLayoutManager(e0.getContext(), 1));
        d0.rows = new Rows(d0.h);
        e0.setAdapter(d0.rows);
        return e0;
    }

    /** PreferenceGroupAdapter: one row per visible preference, its view type the row layout. */
    static final class Rows extends RecyclerView.Adapter<h_2> {
        final PreferenceScreen screen;
        final ArrayList<Preference> items = new ArrayList<>();

        Rows(PreferenceScreen screen) {
            this.screen = screen;
            if (screen != null) screen.collectRows(items);
        }

        /** A preference was shown or hidden. */
        void update() {
            for (Preference p : items) p.holder = null;
            items.clear();
            screen.collectRows(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).layout;
        }

        @Override
        public h_2 onCreateViewHolder(ViewGroup parent, int viewType) {
            return new h_2(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(h_2 holder, int position) {
            Preference p = items.get(position);
            p.holder = holder;
            p.o(holder);
        }
    }
}
