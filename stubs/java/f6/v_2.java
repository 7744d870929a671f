// Stand-in for com.google.gson.JsonSyntaxException (final in the jar) under the name this code
// catches.
package f6;

import com.google.gson.JsonParseException;

public final class v_2 extends JsonParseException {
    public v_2(Throwable cause) {
        super(cause);
    }
}
