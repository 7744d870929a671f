// Stand-in for com.google.gson.Gson under the name this code uses; hands each call on to the
// real Gson. b(String) is fromJson specialised to VSAliveUDP, the one class it is called for.
package f6;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.x0.welralio.mictrigger.vstudioplugin.VSAliveUDP;

public final class i_2 {
    public final Gson gson;

    public i_2(Gson gson) {
        this.gson = gson;
    }

    public String h(Object src) {
        return gson.toJson(src);
    }

    public Object b(String json) {
        try {
            return gson.fromJson(json, VSAliveUDP.class);
        } catch (JsonSyntaxException e) {
            throw new v_2(e);
        }
    }

    public <T> T c(String json, m6.a_2<T> type) {
        return gson.fromJson(json, type.token);
    }
}
