/*
 * Holds a result code and payload so that a later run reports them by calling b(code, data) on the
 * writer's c field.
 */
package app.runnables;

import java.io.Serializable;

public final class ProfileResultTask implements Runnable {
    public final androidx.profileinstaller.b_2 writer;
    public final int code;
    public final Object data;

    public ProfileResultTask(androidx.profileinstaller.b_2 writer, int code, Serializable data) {
        this.writer = writer;
        this.code = code;
        this.data = data;
    }

    @Override
    public final void run() {
        // The fields are read once into locals before the single call.
        androidx.profileinstaller.b_2 writer = this.writer;
        int code = this.code;
        Object data = this.data;
        writer.c.b(code, data);
    }
}
