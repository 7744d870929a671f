/*
 * Stateless static helpers for collections, strings, threading, networking, preferences and
 * display rotation; none of them depends on another or on shared fields.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetAddress;

/*
    Miscellaneous helper functions for the application.
*/
final public class MiscUtils {

    /*
        Finds the index of the given value in a SparseArray<String>, or -1 if it is absent.
    */
    static public int indexOfValue(SparseArray<String> array, String value) {
        // Linear scan in index order, so the first of several equal values wins. null matches only
        // null entries, and a null array gives -1. The result is an index, not a key; keyAt turns
        // it into the key.
        if (array == null) return -1;
        final int size = array.size();
        int i;
        if (value == null) {
            for (i = 0; i < size; ++i) {
                if (array.valueAt(i) == null) return i;
            }
        } else {
            for (i = 0; i < size; ++i) {
                if (array.valueAt(i) != null && value.equals(array.valueAt(i))) return i;
            }
        }
        return -1;
    }

    /*
    Joins the strings with a backspace character as separator.
    */
    static public final @NonNull String joinWithSectionSeparator(final String[] items) {
        // A null array throws. One item comes back unchanged, and {"a","b","c"} gives "a\bb\bc"; a
        // null element is appended as the text "null".
        final int sz = items.length;
        if (0 == sz) return "";
        final StringBuilder retval = new StringBuilder();
        if (sz > 0) retval.append(items[0]);
        for (int i = 1; i < sz; ++i) {
            retval.append("\b");
            retval.append(items[i]);
        }
        return retval.toString();
    }

    /*
        Whether the caller runs on the main thread.
     */
    static public final boolean isMainThread() {
        // A thread without a Looper gives false here instead of comparing null with the main
        // looper.
        return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
    }

    /*
        Gets LocalHost address w/ preference to IPv6 address
    */
    final static public @Nullable InetAddress getLocalIpAddress(@NonNull Context context) {
        final ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final Network network = connManager.getActiveNetwork();
        final LinkProperties props = connManager.getLinkProperties(network);
        // No link properties returns null; a network whose only addresses are loopback also
        // returns null.
        if (null == props) return null;
        InetAddress v4Address = null;
        InetAddress v6Address = null;
        for (final LinkAddress linkAddress : props.getLinkAddresses()) {
            if (null == linkAddress) continue;
            final InetAddress address = linkAddress.getAddress();
            if (null == address) continue;
            if (address.isLoopbackAddress()) continue;
            // Only the first non-loopback address of each family is kept. For example, an IPv4,
            // then an IPv6, then a second IPv4 address keeps the first two and returns the IPv6
            // one.
            if (null == v4Address && address instanceof java.net.Inet4Address) {
                v4Address = address;
            } else if (null == v6Address && address instanceof java.net.Inet6Address) {
                v6Address = address;
            }
        }
        if (null != v6Address) return v6Address;
        return v4Address;
    }


    /*
    Try to get Integer value from String preference w/ conversion.
    Returns the default value if the stored string can't be converted.
    */
    public final static int getIntPreference(final SharedPreferences shPref,
                                             final String key,
                                             final int defaultValue) {
        // The default is passed in its stored text form, so a missing key parses back to
        // defaultValue. Text such as "abc" or "1.5" also falls back. A key stored as a non-string
        // type makes getString throw ClassCastException, which is not caught here.
        final String stored = shPref.getString(key, Integer.valueOf(defaultValue).toString());
        int retval;
        try {
            retval = java.lang.Integer.valueOf(stored);
        } catch (java.lang.NumberFormatException e) {
            retval = defaultValue;
        }
        return retval;
    }

    /*
        Converts the coordinates of the rect frame according to the display rotation.
    */
    public final static void rotateRect(int rotation, @NonNull Rect rect) {
        int top, left, right, bottom;
        // ROTATION_0 and any other value leave rect untouched. Rect.set takes left, top, right,
        // bottom, so the first argument, named top, becomes the new left.
        switch (rotation) {
            // For rect (10, 20, 30, 40) this gives (40, 10, 20, 30).
            case Surface.ROTATION_270: {
                top = rect.bottom;
                left = rect.left;
                right = rect.top;
                bottom = rect.right;
                rect.set(top, left, right, bottom);
            } break;
            // For rect (10, 20, 30, 40) this gives (30, 40, 10, 20).
            case Surface.ROTATION_180: {
                top = rect.right;
                left = rect.bottom;
                right = rect.left;
                bottom = rect.top;
                rect.set(top, left, right, bottom);
            } break;
            // Swaps x and y: rect (10, 20, 30, 40) becomes (20, 10, 40, 30).
            case Surface.ROTATION_90:{
                top = rect.top;
                left = rect.left;
                right = rect.bottom;
                bottom = rect.right;
                rect.set(top, left, right, bottom);
            } break;
        }
    }
}
