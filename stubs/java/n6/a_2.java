// Stand-in for com.google.gson.stream.JsonReader under the name this code uses; each short name
// calls the real reader's method.
package n6;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;

public final class a_2 extends JsonReader {
    public a_2(Reader in) {
        super(in);
    }

    public void c() throws IOException {
        beginObject();
    }

    public boolean A() throws IOException {
        return hasNext();
    }

    public String Q() throws IOException {
        return nextName();
    }

    public String V() throws IOException {
        return nextString();
    }

    public void e0() throws IOException {
        skipValue();
    }

    public void m() throws IOException {
        endObject();
    }
}
