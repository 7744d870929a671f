/*
 * A shared callback class that serves two unrelated roles through one untyped target. As an
 * activity-result callback, it treats the target as the main activity and parses scanned QR text
 * into an OBS websocket host and port. It saves the text when the endpoint validates and reports
 * the outcome by snackbar. As an Animaze connection host, it treats the target as a client, stops
 * it, and forwards the error to the client's listener.
 */
package com.welralio.mictrigger;

import androidx.activity.result.ActivityResultCallback;

import com.journeyapps.barcodescanner.ScanIntentResult;

import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeConnection;

public final class QrResultHandler implements ActivityResultCallback, AnimazeConnection.Host {
    public final Object target;

    public QrResultHandler(Object target) {
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object result) {
        MainActivityBase activity = (MainActivityBase) this.target;
        ScanIntentResult qr = (ScanIntentResult) result;
        // While qrState is nonzero, results are ignored and no snackbar is shown.
        if (activity.qrState == 0) {
            String contents = qr.getContents();
            int messageId;
            if (contents != null && contents.length() > 0) {
                String url = qr.getContents();
                String host = "";
                // 4455 stays the port when the text names none.
                int port = 4455;
                String portText = null;
                if (url != null && url.length() > 0) {
                    String address;
                    if (url.startsWith("obsws://")) {
                        address = url.substring(8);
                    } else if (!url.startsWith("ws://")) {
                        address = url;
                    } else {
                        address = url.substring(5);
                    }
                    // an IPv6 host is wrapped in brackets, so its port colon follows ']'
                    int closeBracket = address.indexOf(']');
                    int colon;
                    if (address.startsWith("[") && closeBracket > 0) {
                        // In "[x:y]:80" the search begins after ']', so the host becomes x:y and
                        // the port 80.
                        colon = address.indexOf(':', closeBracket + 1);
                    } else {
                        colon = address.indexOf(':');
                    }
                    // A colon at index 0, or a colon with nothing after it, leaves the host empty
                    // and the port at 4455.
                    if (colon > 0) {
                        int portStart = colon + 1;
                        if (address.length() > portStart) {
                            host = address.substring(0, colon);
                            if (host.startsWith("[") && host.endsWith("]")) {
                                host = host.substring(1, host.length() - 1);
                            }
                            portText = address.substring(portStart);
                            // Anything from a slash onward is cut off, so "h:4455/path" yields the
                            // port text 4455.
                            int slash = portText.indexOf('/');
                            if (slash >= 0) {
                                String portOnly = portText.substring(0, slash);
                                if (portText.length() > slash + 1) {
                                    portText.substring(slash + 1);
                                }
                                portText = portOnly;
                            }
                        }
                    }
                    if (portText != null) {
                        // A port that fails to parse becomes -1, which isValidEndpoint then
                        // judges.
                        port = -1;
                        try {
                            port = Integer.parseInt(portText);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    DVOBSws.isValidEndpoint(port, host);
                }

                // The raw scanned text is saved, not the parsed host and port.
                boolean valid = DVOBSws.isValidEndpoint(port, host);
                if (valid) {
                    activity.saveEncryptedPref("obssettings", url);
                }
                messageId = valid ? R.string.snackbar_connectionsettingupdated : R.string.snackbar_invalidqrcode;
            } else {
                // Null or empty contents are reported as cancelled.
                messageId = R.string.snackbar_cancelled;
            }

            activity.showSnackbarToFragments(messageId);
        }
    }

    public final void onError(AnimazeConnection.ReasonThrowable error) {
        AnimazeClient client = (AnimazeClient) this.target;
        String reason = error.reason;
        Throwable throwable = error.throwable;
        // The listener is notified only when stop() returns true.
        if (client.stop()) {
            AnimazeClient.Listener listener = client.listener;
            if (listener != null) {
                listener.onError(client, reason, throwable);
            }
        }
    }
}
