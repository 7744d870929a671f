package events;

import com.x0.welralio.mictrigger.vstudioplugin.VSConnection;
import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;

/**
 * Ties a VTube Studio socket listener to its plugin, which takes the close and the model config
 * events.
 */
public final class ModelConfigHandler implements VSConnection.PluginLink {
    public final VSPlugin plugin;

    public ModelConfigHandler(VSPlugin plugin) {
        this.plugin = plugin;
    }
}
