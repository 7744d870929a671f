package com.welralio.mictrigger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Example: the file and media browser (StrFileListView10, layout view_filelist) in a dialog over
 * MainActivity, on the folder -Ddir. Its roots are Robolectric's MediaStore (FakeMediaProvider,
 * given the folder's files as a media scan would) and that folder; a long tap on Up switches.
 * -Dsteps as in PhoneStart (tap, long, type, wait, shot); a row is named by its file name, and a
 * disabled button takes no tap, as on a phone. Not a test:
 * mvn -q test -Dtest=FileBrowserExample -Ddir=PATH [-Dsteps=...]
 */
public class FileBrowserExample extends PhoneStart {
    Dialog dialog;
    StrFileListView10 browser;

    /** The browser in a dialog on dir; its roots: the MediaStore, then dir. */
    static StrFileListView10 open(MainActivity activity, File dir) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_StrAlertDialog);
        StrFileListView10 view = (StrFileListView10) LayoutInflater.from(builder.getContext()).inflate(R.layout.view_filelist, null);
        view.setDeletableOnLongTap(true);
        view.storageRoots.add(new MediaItem(1 | 2 | 4, "", ""));
        view.storageRoots.add(new MediaItem(dir));
        builder.setView(view).show();
        view.navigateTo(new MediaItem(dir));
        return view;
    }

    /** A row in Robolectric's MediaStore: Pictures, Movies or Music/folder by extension, else none. */
    static void addMedia(MainActivity activity, String folder, String name, long size) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        int kind = ext.matches("png|jpe?g") ? 0 : ext.matches("mp4|webm") ? 1 : ext.matches("mp3|wav|ogg") ? 2 : -1;
        if (kind < 0) return;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, new String[] {"Pictures/", "Movies/", "Music/"}[kind] + folder);
        values.put(MediaStore.MediaColumns.SIZE, size);
        activity.getContentResolver().insert(new android.net.Uri[] {MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}[kind], values);
    }

    @Override
    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File dir = new File(System.getProperty("dir", ".")).getAbsoluteFile();
        for (File f : dir.listFiles()) if (f.isFile()) addMedia(activity, dir.getName() + "/", f.getName(), f.length());
        browser = open(activity, dir);
        dialog = ShadowDialog.getLatestDialog();
        idle(300);
        screenshot("filebrowser");
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) continue;
            String verb = step.substring(0, step.indexOf(':') + 1), arg = step.substring(verb.length());
            System.out.println("> " + step);
            ListView list = browser.listView;
            int row = -1;
            for (int i = 0; i < browser.adapter.getCount(); i++) if (browser.adapter.getItem(i).getName().equals(arg)) row = i;
            View rowView = row < 0 ? null : list.getChildAt(row - list.getFirstVisiblePosition());
            if (verb.equals("tap:")) {
                if (row >= 0) list.performItemClick(rowView, row, row);
                else if (find(arg).isEnabled()) find(arg).performClick();
            } else if (verb.equals("long:")) {
                if (row >= 0) list.getOnItemLongClickListener().onItemLongClick(list, rowView, row, row);
                else find(arg).performLongClick();
            } else if (verb.equals("type:")) {
                ((EditText) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
            } else if (verb.equals("wait:")) {
                idle(Long.parseLong(arg));
            }
            idle(300);
            screenshot(verb.equals("shot:") ? arg : "filebrowser");
        }
    }

    /** The latest dialog while it shows (the delete confirmation), else the browser's. */
    @Override
    View top() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return (latest != null && latest.isShowing() ? latest : dialog).getWindow().getDecorView();
    }
}
