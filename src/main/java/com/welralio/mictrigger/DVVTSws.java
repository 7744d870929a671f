package com.welralio.mictrigger;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.x0.welralio.mictrigger.vstudioplugin.VSAliveUDP;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

import com.welralio.mictrigger.TutorialNavListener;


public class DVVTSws extends LinearLayout {
    public static final int NONE = 0;

    public androidx.appcompat.app.AlertDialog dialog;
    /**
     * Stored by scheduleRefresh just before refreshRunnable runs or is posted.
     */
    public boolean refreshPending;
    /**
     * Cleared by searchVts once a search result has been shown.
     */
    public boolean searching;
    public ViewUpdateDispatcher refreshRunnable;
    /**
     * Source of the path that getVtsWs copies; it must be set before getVtsWs is called, since the
     * constructor leaves it null.
     */
    public VtsEndpoint vtsEndpoint;

    public static final class VtsEndpoint {
        public String host;
        public String path;
        public int port;

        @Override
        public final String toString() {
            return super.toString();
        }

        public VtsEndpoint(String url) {
            this.host = "";
            this.port = 8001;
            this.path = null;
            if (url == null || url.length() <= 0) {
                return;
            }
            String rest = url;
            String portPart = null;
            if (rest.startsWith("vtsws://")) {
                rest = rest.substring(8);
            } else if (rest.startsWith("ws://")) {
                rest = rest.substring(5);
            }
            // 93 is the code of ']'. For a bracketed address the port colon is searched after the
            // closing bracket, which skips the colons inside it; e.g. "[fe80::1]:8001/api" has
            // bracketEnd 8 and colon 9, giving host "fe80::1", port 8001 and path "api".
            int bracketEnd = rest.indexOf(93);
            int colon = (!rest.startsWith("[") || bracketEnd <= 0) ?
                    rest.indexOf(58) :
                    rest.indexOf(58, bracketEnd + 1);
            if (colon > 0 && rest.length() > colon + 1) {
                this.host = rest.substring(0, colon);
                // The brackets are removed, so a parsed host is the bare address.
                if (this.host.startsWith("[") && this.host.endsWith("]")) {
                    String bracketed = this.host;
                    this.host = bracketed.substring(1, bracketed.length() - 1);
                }
                portPart = rest.substring(colon + 1);
                // 47 is '/'. The text after the first slash becomes the path; a trailing slash
                // alone leaves path null.
                int slash = portPart.indexOf(47);
                if (slash >= 0) {
                    String portText = portPart.substring(0, slash);
                    if (portPart.length() > slash + 1) {
                        this.path = portPart.substring(slash + 1);
                    }
                    portPart = portText;
                }
            }
            if (portPart != null) {
                try {
                    this.port = Integer.parseInt(portPart);
                } catch (NumberFormatException unused) {
                    this.port = -1;
                }
            }
            DVVTSws.isValidEndpoint(this.port, this.host);
        }

        public final String toUrl() {
            if (!DVVTSws.isValidEndpoint(this.port, this.host)) {
                return null;
            }
            String url = "vtsws://" + this.host + ":" + this.port;
            String path = this.path;
            if (path != null && path.length() > 0) {
                url = url + "/" + this.path;
            }
            return url;
        }
    }

    public static boolean isValidEndpoint(int port, String host) {
        boolean valid =
                port > 0 && host != null && host.length() > 0 && (Pattern
                .matches("^(([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])$",
                host) || (host.length() > 0 && host.contains(":")));
        if (valid) {
            try {
                new URI("ws://" + host + ":" + port);
            } catch (URISyntaxException unused) {
                return false;
            }
        }
        return valid;
    }

    /**
     * Reads one status through VSAliveUDP.receiveVTSstatus, where a negative port means nothing
     * was found. On success the host and port fields are filled, and the message names the window
     * title or, when the title is empty, the host name. The optional textView gets the search icon
     * and label back, and searching is cleared in both cases.
     */
    public static void searchVts(DVVTSws vtsSettingsView, TextView textView) {
        Snackbar snackbarI;
        vtsSettingsView.getClass();
        VSAliveUDP vSAliveUDPReceiveVTSstatus = VSAliveUDP.receiveVTSstatus();
        if (vSAliveUDPReceiveVTSstatus.getPort() < 0) {
            snackbarI = Snackbar.make(vtsSettingsView, R.string.snackbar_vstudionotfound, 0);
        } else {
            vtsSettingsView.setHostName(vSAliveUDPReceiveVTSstatus.getHostName());
            vtsSettingsView.setPort(vSAliveUDPReceiveVTSstatus.getPort());
            String windowTitle = vSAliveUDPReceiveVTSstatus.getWindowTitle();
            if (windowTitle == null || windowTitle.length() <= 0) {
                windowTitle = vSAliveUDPReceiveVTSstatus.getHostName();
            }
            snackbarI = Snackbar
                    .make(vtsSettingsView, vtsSettingsView.getContext().getString(R.string.snackbar_vstudiofound, windowTitle), 0);
        }
        snackbarI.show();
        if (textView != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_searchvts, 0, 0, 0);
            textView.setText(R.string.s_dialog_searchvts);
        }
        vtsSettingsView.searching = false;
    }

    /**
     * A null host clears the field; any other host is trimmed.
     */
    private void setHostName(String hostNameValue) {
        ((EditText) findViewById(R.id.et_host))
                .setText(hostNameValue == null ? "" : hostNameValue.trim());
    }

    /**
     * A negative port leaves the field empty.
     */
    private void setPort(int portValue) {
        ((EditText) findViewById(R.id.et_port)).setText(portValue < 0 ? "" : String.valueOf(portValue));
    }

    /**
     * An id of 0 (NONE) means there is no button. A null listener only disables the label and
     * leaves its visibility and earlier listener as they were; a non-null one enables the label,
     * replaces its listener and makes it visible.
     */
    public final void setButtonClickListener(int i, View.OnClickListener onClickListener) {
        if (i == 0) {
            return;
        }
        TextView textView = (TextView) findViewById(i);
        if (onClickListener == null) {
            textView.setEnabled(false);
            return;
        }
        textView.setEnabled(true);
        textView.setOnClickListener(onClickListener);
        textView.setVisibility(0);
    }

    /**
     * Falls back to 8001 both for an empty field and for text that is not a number, because i
     * keeps its starting value when parseInt throws. Values such as 0 or -5 are returned as typed,
     * and only isValidEndpoint rejects them.
     */
    public final int parsePort() {
        EditText editText = (EditText) findViewById(R.id.et_port);
        int i = 8001;
        try {
            String strTrim = editText.getText().toString().trim();
            if (strTrim.length() <= 0) {
                return 8001;
            }
            i = Integer.parseInt(strTrim);
        } catch (NumberFormatException unused) {
        }
        return i;
    }

    /**
     * Runs refreshRunnable at once on the main thread. From any other thread it is posted to the
     * view's handler, which needs the view to be attached, since getHandler() returns null
     * otherwise.
     */
    public final void scheduleRefresh(boolean z) {
        this.refreshPending = z;
        if (MiscUtils.isMainThread()) {
            this.refreshRunnable.run();
        } else {
            getHandler().post(this.refreshRunnable);
        }
    }

    public int getPortNumber() {
        return parsePort();
    }

    /**
     * A host containing a colon is treated as an IPv6 literal: '%' becomes "%25" and the result is
     * bracketed, so it can stand before ":port" in a URL; e.g. "fe80::1%wlan0" gives
     * "[fe80::1%25wlan0]".
     */
    public String getURLHostName() {
        String strTrim = ((EditText) findViewById(R.id.et_host)).getText().toString().trim();
        return (strTrim == null || strTrim.length() <= 0 || !strTrim.contains(":")) ?
               strTrim :
               StringOutlines.newBuilder("[").append(strTrim.replace("%", "%25")).append("]").toString();
    }

    /**
     * Starts from an empty endpoint, then takes the host in URL form and the port from the fields;
     * an empty path in vtsEndpoint is stored as null.
     */
    public VtsEndpoint getVtsWs() {
        VtsEndpoint vtsEndpoint = new VtsEndpoint(null);
        vtsEndpoint.host = getURLHostName();
        vtsEndpoint.port = parsePort();
        String path = this.vtsEndpoint.path;
        vtsEndpoint.path = (path == null || path.length() <= 0) ? null : this.vtsEndpoint.path;
        return vtsEndpoint;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Dismissing here keeps an open dialog from outliving the view's window.
        Dialog currentDialog = this.dialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            this.dialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.tv_status).setOnClickListener(new TutorialNavListener(2, this));
        findViewById(R.id.tv_search).setOnClickListener(new NextSearchSkipClickListener(1, this));
    }

    public void setOnClickApply(View.OnClickListener onClickListener) {
        setButtonClickListener(R.id.tv_apply, onClickListener);
    }

    public void setOnClickClose(View.OnClickListener onClickListener) {
        setButtonClickListener(R.id.tv_close, onClickListener);
    }

    public void setOnClickTest(View.OnClickListener onClickListener) {
        setButtonClickListener(R.id.tv_test, onClickListener);
    }

    /**
     * refreshRunnable is created once here, so scheduleRefresh runs or posts the same instance
     * every time.
     */
    public DVVTSws(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.vtsEndpoint = null;
        this.searching = false;
        this.refreshPending = false;
        this.refreshRunnable = new ViewUpdateDispatcher(2, this);
        this.dialog = null;
    }
}
