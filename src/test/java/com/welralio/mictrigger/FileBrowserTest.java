/*
 * Robolectric tests for the file and media browser StrFileListView10, opened in a dialog over
 * MainActivity by FileBrowserExample.open, which sets the MediaStore as the first root and the
 * temporary folder as the second. setUp writes a fixed mix of files and folders, the tests tap
 * buttons and rows, and names() idles the main looper before reading the adapter, because the
 * browser's lists are filled asynchronously. The checks cover filtering, sorting, back and forward
 * history, deletion after confirmation, making folders and the MediaStore root with its size and
 * hash behaviour.
 */
package com.welralio.mictrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The file and media browser (StrFileListView10) in a dialog, as FileBrowserExample opens it. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    /**
     * A fresh folder for every test, removed afterwards, so deletions and new folders don't leak
     * between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    MainActivity activity;
    File dir;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dir = tmp.newFolder("shots");
        // Two PNGs of 3000 and 500 bytes, a text file, two plain folders and a dot folder, so the
        // listing tests can see what is filtered out.
        Files.write(new File(dir, "a.png").toPath(), new byte[3000]);
        Files.write(new File(dir, "b.png").toPath(), new byte[500]);
        Files.write(new File(dir, "notes.txt").toPath(), new byte[10]);
        new File(dir, "Music").mkdir();
        new File(dir, "Photos").mkdir();
        new File(dir, ".cache").mkdir();
    }

    static List<String> names(StrFileListView10 view) {
        // The browser loads on the main looper, so the adapter is only read after idling.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.adapter.getCount(); i++) names.add(view.adapter.getItem(i).getName());
        return names;
    }

    static void tapRow(StrFileListView10 view, String name) {
        ListView list = view.listView;
        int row = names(view).indexOf(name);
        // ListView children exist only for visible rows, so the child index is the row position
        // minus the first visible position.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
    }

    @Test
    public void listsPngFilesThenFoldersWithoutDotFolders() {
        StrFileListView10 view = FileBrowserExample.open(activity, dir);
        List<String> names = names(view);
        // Within each group the order isn't fixed here, so each group is sorted before comparing;
        // notes.txt and .cache are not listed, leaving four rows.
        assertEquals(Arrays.asList("a.png", "b.png"), new ArrayList<>(names.subList(0, 2)).stream().sorted().toList());
        assertEquals(Arrays.asList("Music", "Photos"), new ArrayList<>(names.subList(2, 4)).stream().sorted().toList());
        assertEquals(4, names.size());
        // The path line shows the folder with a trailing slash.
        assertEquals(dir.getAbsolutePath() + "/", view.pathView.getText().toString());
        tapRow(view, "Music");
        assertEquals(new File(dir, "Music"), view.getCurrentDir().file);
        // Opening an empty folder leaves the list empty.
        assertTrue(names(view).isEmpty());
    }

    @Test
    public void sortPutsFoldersFirstThenNamesDescending() {
        StrFileListView10 view = FileBrowserExample.open(activity, dir);
        // One tap on the sort button gives folders first, each group in descending name order.
        view.sortButton.performClick();
        assertEquals(Arrays.asList("Photos", "Music", "b.png", "a.png"), names(view));
    }

    @Test
    public void forwardToAVanishedFolderDisablesForward() {
        StrFileListView10 view = FileBrowserExample.open(activity, dir);
        tapRow(view, "Music");
        // Back returns to the starting folder; Music is then deleted, so going forward finds it
        // gone and Forward is disabled.
        view.backButton.performClick();
        new File(dir, "Music").delete();
        view.forwardButton.performClick();
        assertFalse(view.forwardButton.isEnabled());
    }

    @Test
    public void longTapDeletesTheFileAfterConfirmation() {
        StrFileListView10 view = FileBrowserExample.open(activity, dir);
        ListView list = view.listView;
        int row = names(view).indexOf("b.png");
        // Calls the long-tap listener directly with the row's view; getChildAt(row) works because
        // the short list starts at position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("b.png will be deleted.", ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
        // The file is still there while the confirmation is open; only the positive button deletes
        // it, and other files remain.
        assertTrue(new File(dir, "b.png").exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(names(view).contains("b.png"));
        assertFalse(new File(dir, "b.png").exists());
        assertTrue(names(view).contains("a.png"));
    }

    @Test
    public void newFolderIsMadeFromTheNameRowAndAnEmptyNameIsRefused() {
        StrFileListView10 view = FileBrowserExample.open(activity, dir);
        view.newDirButton.performClick();
        assertEquals(View.VISIBLE, view.dirNameLayout.getVisibility());
        // An empty name is refused with a snackbar, the name row stays open and the current folder
        // is unchanged.
        view.commitDirButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(PhoneStart.byText(view.getRootView(), activity.getString(R.string.snackbar_cannotmkdirempty)));
        assertEquals(View.VISIBLE, view.dirNameLayout.getVisibility());
        assertEquals(dir, view.getCurrentDir().file);
        view.dirNameField.setText("Takes");
        // A non-empty name creates the folder, opens it and hides the name row.
        view.commitDirButton.performClick();
        assertTrue(new File(dir, "Takes").isDirectory());
        assertEquals(new File(dir, "Takes"), view.getCurrentDir().file);
        assertEquals(View.GONE, view.dirNameLayout.getVisibility());
    }

    @Test
    public void mediaRootListsTheMediaStoreByFolder() {
        // The fake provider must be in place before media rows are added or the browser is opened.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        FileBrowserExample.addMedia(activity, "Trip/", "sea.png", 2048);
        FileBrowserExample.addMedia(activity, "Trip2/", "reef.png", 10);
        FileBrowserExample.addMedia(activity, "", "song.mp3", 100);
        StrFileListView10 view = FileBrowserExample.open(activity, dir);
        // A long tap on Up switches to the MediaStore root, which lists only kinds that have rows:
        // Pictures and Music, but no Movies, and Up's text changes to the s_change string.
        view.upButton.performLongClick();
        assertEquals(Arrays.asList("Pictures", "Music"), names(view));
        assertEquals(activity.getString(R.string.s_change), view.upButton.getText().toString());
        tapRow(view, "Pictures");
        // Media rows are grouped by their relative-path folder, so Pictures/Trip/ and
        // Pictures/Trip2/ become two folders, and sea.png keeps its 2048-byte size.
        assertEquals(Arrays.asList("Trip", "Trip2"), names(view));
        tapRow(view, "Trip");
        assertEquals(Arrays.asList("sea.png"), names(view));
        assertEquals(2048, view.adapter.getItem(0).getLength());
    }

    @Test
    public void aMediaRowHashesAlikeWhenResizedAndTheImagesRootIsNotTheMediaRoot() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        FileBrowserExample.addMedia(activity, "", "sea.png", 2048);
        StrFileListView10 view = FileBrowserExample.open(activity, dir);
        view.upButton.performLongClick();
        tapRow(view, "Pictures");
        MediaItem sea = view.adapter.getItem(0);
        ContentValues size = new ContentValues();
        size.put(MediaStore.MediaColumns.SIZE, 4096);
        // The row's size is changed from 2048 to 4096 in the provider and the list is reloaded.
        activity.getContentResolver().update(sea.uri, size, null, null);
        view.loadFiles();
        assertEquals(4096, view.adapter.getItem(0).getLength());
        // The reloaded item shows the new size but has the same hash code as before.
        assertEquals(sea.hashCode(), view.adapter.getItem(0).hashCode());
        // Up and then two steps back end on the first storage root, the MediaStore root that
        // open() added first.
        view.upButton.performClick();
        view.backButton.performClick();
        view.backButton.performClick();
        assertEquals(view.storageRoots.get(0), view.getCurrentDir());
    }
}
