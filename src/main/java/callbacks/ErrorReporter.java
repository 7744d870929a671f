package callbacks;

import com.x0.welralio.mictrigger.vstudioplugin.VSConnection;
import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;

/**
 * The owner of a VTube Studio connection: the plugin that connection errors are reported to.
 */
public final class ErrorReporter implements VSConnection.Owner {
    public final VSPlugin target;

    public ErrorReporter(VSPlugin target) {
        this.target = target;
    }
}
