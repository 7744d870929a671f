/*
 * Confirmation handler that deletes a list of media items once the user accepts a dialog. Each
 * item is removed through its backing file or, when it has none, through the content resolver by
 * URI. Any failure shows a warning snackbar, while full success reloads the file list.
 */
package com.welralio.mictrigger;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public final class DeleteFilesListener implements DialogInterface.OnClickListener {
    public final StrFileListView10 fileList;
    public final ArrayList files;

    public DeleteFilesListener(StrFileListView10 fileList, ArrayList files) {
        this.fileList = fileList;
        this.files = files;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The deleteConfirmed flag on the list is set before any work, so a second click cannot
        // run the deletion again.
        if (!fileList.deleteConfirmed) {
            fileList.deleteConfirmed = true;
            fileList.deleteDialog.dismiss();
            boolean allDeleted = true;

            for (Object item : files) {
                FileLocation location = (MediaItem) item;
                boolean deleted = false;
                if (location != null) {
                    Context context = fileList.getContext();
                    if (location.hasFile()) {
                        try {
                            deleted = location.file.delete();
                        } catch (Exception ignored) {
                        }
                    } else if (context != null && location.uri != null) {
                        ContentResolver resolver = context.getContentResolver();
                        if (resolver != null) {
                            try {
                                // Only a positive deleted-row count counts as success; an
                                // exception leaves deleted false.
                                deleted = resolver.delete(location.uri, null, null) > 0;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // Null entries are skipped and do not count as failures.
                    if (!deleted) {
                        allDeleted = false;
                    }
                }
            }

            if (!allDeleted) {
                fileList.showWarning(null, R.string.snackbar_failtodeletefile);
            } else {
                fileList.loadFiles();
            }
        }
    }
}
