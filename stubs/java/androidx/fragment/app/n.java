// Stand-in for androidx.fragment.app.Fragment under its obfuscated name n: the same class, so all
// of it lives in Fragment.java; fragments the app writes against this name extend it.
package androidx.fragment.app;

public class n extends Fragment {
}
