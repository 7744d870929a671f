// Stand-in for androidx.fragment.app.FragmentActivity (with the ComponentActivity parts the code
// reaches) on the framework Activity. It owns the fragment manager (getSupportFragmentManager()),
// moves its fragments with its own lifecycle, hands configuration
// changes and back presses to them, and keeps the activity-result registrations that
// Fragment.registerForActivityResult (inlined in MainFragment) makes through o_2/p_2/q_2.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;

public class FragmentActivity extends Activity {
    private static final int FIRST_REQUEST = 0xA000;
    private final FragmentManager fragments = new FragmentManager(this, null);
    private final ArrayList<Object[]> results = new ArrayList<>();

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.dispatch(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatch(Fragment.VIEW_CREATED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.dispatch(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments.dispatch(Fragment.VIEW_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.dispatch(Fragment.INITIALIZING);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fragments.dispatchConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        if (!fragments.popNow()) super.onBackPressed();
    }

    /** ActivityResultRegistry.register: the launcher starts the contract's intent for a result. */
    final q_2.Launcher register(ActivityResultContracts.StartActivityForResult contract, ActivityResultCallback<Object> callback) {
        int requestCode = FIRST_REQUEST + results.size();
        results.add(new Object[] {contract, callback});
        return input -> startActivityForResult(contract.createIntent(this, input), requestCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode - FIRST_REQUEST;
        if (index < 0 || index >= results.size()) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        ActivityResultContracts.StartActivityForResult contract = (ActivityResultContracts.StartActivityForResult) results.get(index)[0];
        ((ActivityResultCallback<Object>) results.get(index)[1]).onActivityResult(contract.parseResult(resultCode, data));
    }
}
