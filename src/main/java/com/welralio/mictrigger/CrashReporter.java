/*
 * Records an uncaught exception before the process ends. The stack trace is rendered to a string,
 * tagged with the thread name and the app version, and saved with a timestamp under the keys
 * extrace and exdate. The exception is then handed to the handler that was the default when this
 * object was built.
 */
package com.welralio.mictrigger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.PrintWriter;
import java.io.StringWriter;

// Uncaught-exception handler: stores the stack trace (prefixed with the app
// version and the thread name) in the "exception" SharedPreferences, then
// passes the exception on to the previously installed default handler.
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    public SharedPreferences prefs;
    public String appVersion;
    public Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter(Context context) {
        prefs = context.getSharedPreferences("exception", Context.MODE_PRIVATE);
        String version;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            version = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package info records err as the version.
            version = "err";
        }
        appVersion = version;
        // Captured at construction, so this object must be built before it is installed as the
        // default handler, or it would forward to itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public final void uncaughtException(Thread thread, Throwable throwable) {
        String trace = null;
        SharedPreferences prefs = this.prefs;
        // With no preferences the trace is not stored, but the exception is still forwarded.
        if (prefs != null) {
            StringWriter writer = new StringWriter();
            throwable.printStackTrace(new PrintWriter(writer));
            trace = writer.toString();
            String version = appVersion;
            if (version != null) {
                StringBuilder prefix = new StringBuilder(StringOutlines.newBuilder("("));
                prefix.append(version);
                prefix.append(") ");
                trace = prefix.toString() + trace;
            }
            // The thread tag is added last, so it ends up in front of the version prefix.
            if (thread != null && thread.getName().length() > 0) {
                trace = StringOutlines.newBuilder("[th:").append(thread.getName()).append("] ").append(trace).toString();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("exdate", System.currentTimeMillis());
            editor.putString("extrace", trace);
            // commit() writes synchronously, which matters because the process may end right after
            // this handler returns; apply() would write in the background.
            editor.commit();
        }
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
