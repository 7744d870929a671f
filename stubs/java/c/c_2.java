// Stand-in for androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
// (obfuscated c.c_2; androidx.activity, an AAR): the input is the Intent to start, the output an
// ActivityResult with the result code and data.
package c;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class c_2 {
    /** createIntent */
    public Intent a(Context context, Object input) {
        return (Intent) input;
    }

    /** parseResult */
    public ActivityResult c(int resultCode, Intent data) {
        return new ActivityResult(resultCode, data);
    }
}
