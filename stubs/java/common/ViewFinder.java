// Stand-in for androidx.viewbinding.ViewBindings (androidx viewbinding, an AAR; obfuscated name
// common.ViewFinder): the lookup generated view bindings use.
package common;

import android.view.View;
import android.view.ViewGroup;

public final class ViewFinder {
    /** findChildViewById: the first match among the root's children and their descendants. */
    public static View findChild(View root, int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
