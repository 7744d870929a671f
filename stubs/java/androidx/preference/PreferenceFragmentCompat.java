/*
 * Stand-in for androidx.preference.PreferenceFragmentCompat (androidx.preference:preference, an
 * AAR). A fragment whose onCreatePreferences inflates a preference XML screen (res/xml) into its
 * PreferenceManager; its view is a RecyclerView of the screen's rows, each bound through
 * Preference.onBindViewHolder.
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

public abstract class PreferenceFragmentCompat extends Fragment {
    public PreferenceManager mPreferenceManager;
    public RecyclerView mList;

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new PreferenceManager(getContext());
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
                    if (open.isEmpty()) mPreferenceManager.mPreferenceScreen = (PreferenceScreen) p;
                    else ((PreferenceGroup) open.peek()).children.add(p);
                    p.attach(mPreferenceManager);
                    open.push(p);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot inflate preference screen " + preferencesResId, e);
        }
    }

    public Preference findPreference(String key) {
        return mPreferenceManager == null ? null : mPreferenceManager.findPreference(key);
    }

    /** The screen's rows in one scrolling column. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new RecyclerView(inflater.getContext(), null);
        mList.setLayoutManager(new GridLayoutManager(mList.getContext(), 1));
        mPreferenceManager.rows = new Rows(mPreferenceManager.mPreferenceScreen);
        mList.setAdapter(mPreferenceManager.rows);
        return mList;
    }

    /** PreferenceGroupAdapter: one row per visible preference, its view type the row layout. */
    static final class Rows extends RecyclerView.Adapter<PreferenceViewHolder> {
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
        public PreferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PreferenceViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder, int position) {
            Preference p = items.get(position);
            p.holder = holder;
            p.onBindViewHolder(holder);
        }
    }
}
