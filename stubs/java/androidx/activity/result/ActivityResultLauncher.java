// Stand-in for androidx.activity.result.ActivityResultLauncher (androidx.activity, an AAR): starts
// the registered contract with an input.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
