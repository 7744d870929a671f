// Stand-in for androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
// (androidx.activity, an AAR): the input is the Intent to start, the output an ActivityResult
// with the result code and data.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class ActivityResultContracts {
    private ActivityResultContracts() {
    }

    public static final class StartActivityForResult {
        public Intent createIntent(Context context, Object input) {
            return (Intent) input;
        }

        public ActivityResult parseResult(int resultCode, Intent data) {
            return new ActivityResult(resultCode, data);
        }
    }
}
