/*
 * A browsing panel that lists either the folders and files of a real directory or MediaStore
 * images, videos, audio and text downloads, grouped into virtual folders by their relative path.
 * Each listing goes through loadFiles into the nested FileAdapter, whose getView fills one
 * StrFileListRow per item. navigateTo, the back and forward stacks and the up button replace
 * currentDir and reload, while updateButtons keeps button state in step with the stacks, sort mode
 * and position. The view IDs are bound in onFinishInflate, and every method that touches the
 * buttons or list needs them. Long presses change the text ellipsizing, cycle the storage roots,
 * or open a delete confirmation for a file.
 */
package com.welralio.mictrigger;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Stack;

public class StrFileListView10 extends RelativeLayout
implements View.OnClickListener, View.OnLongClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		TextView.OnEditorActionListener
{
	/**
	 * Roots that the up button cycles through once the view sits at its top directory; canGoUp
	 * reports nothing to cycle while this is empty.
	 */
	public ArrayList<MediaItem> storageRoots = null;
	/**
	 * Position in storageRoots of the root last chosen; -1 means none, so the first increment
	 * selects index 0.
	 */
	public int storageIndex = -1;
	/**
	 * Top directory of the root most recently picked from storageRoots, set through findTopDir
	 * whenever the roots are cycled.
	 */
	public String rootPath = "/storage";
	/**
	 * Top directory of the item last passed to navigateTo, which is the only method that changes
	 * it; updateButtons and the up button compare currentDir against it to decide whether "up"
	 * means parent or change root.
	 */
	public String basePath = "/storage";

	public ImageButton backButton;
	public Button upButton;
	public ImageButton forwardButton;
	public Button setDirButton;
	public Button newDirButton;
	public ImageButton sortButton;
	public TextView titleView, pathView;
	public ListView listView;
	public LinearLayout dirNameLayout;
	public EditText dirNameField;
	public ImageButton cancelDirButton, commitDirButton;

	/**
	 * When set, a long tap on a file opens a delete confirmation; directories are never offered
	 * for deletion.
	 */
	public boolean deletableOnLongTap = false;
	public MediaItem currentDir;
	/**
	 * Navigation history. The back stack holds the folders left behind and the forward stack holds
	 * those left by going back; navigateTo clears the forward stack unless the target matches its
	 * top.
	 */
	public Stack<MediaItem> backStack = null, forwardStack = null;
	/**
	 * Holds the entries of the current listing; loadFiles clears and refills it, and the sort
	 * button reorders it in place.
	 */
	public FileAdapter adapter = null;
	/**
	 * Receives clicks on non-directory rows; directory rows are handled here by navigating into
	 * them.
	 */
	public AdapterView.OnItemClickListener itemClickListener = null;
	/**
	 * When set, the back button becomes a close button whenever the back stack is empty, and a
	 * press invokes this listener.
	 */
	public OnClickListener cancelListener = null;

	public String tmpString;
	/**
	 * Hides directories whose name starts with a dot; dot-named regular files are filtered only
	 * through the extension rules.
	 */
	public boolean hideDotFiles = true;
	public int sortMode = 0; // index of the comparator used for sorting, 0..5
	public int ellipsizeMode = 0; // 0 = TextUtils.TruncateAt.END, 1 = START, 2 = MIDDLE
	/**
	 * Null until the sort button is first pressed, and until then loadFiles keeps the order in
	 * which it added items.
	 */
	public Comparator<MediaItem> sortComparator = null;
	public String[] allowExtensions = { ".png" }; // can be null, empty for allow all
	public String[] denyExtensions = null; // can be null, empty array
	/**
	 * Icon for every non-directory row.
	 */
	public int defaultIconRes = android.R.drawable.ic_menu_crop;
	public int textColor, disabledColor;
	/**
	 * The delete confirmation that is currently showing or was last shown; a second one is not
	 * opened while it is visible, and it is cancelled on detach.
	 */
	public AlertDialog deleteDialog = null;
	/**
	 * Reset to false each time a delete dialog opens.
	 */
	public boolean deleteConfirmed = false;

	/**
	 * Sets up the stacks, adapter and colours before inflation and starts at a file-backed
	 * "/storage" item; view fields stay null until onFinishInflate.
	 */
	public StrFileListView10(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		backStack = new Stack<>();
		forwardStack = new Stack<>();
		adapter = new FileAdapter(this.getContext());
		storageRoots = new ArrayList<>();
		storageIndex = -1;
		currentDir = new MediaItem(new File("/storage"));
		textColor = this.getResources().getColor(R.color.colorTextWhite);
		disabledColor = this.getResources().getColor(R.color.colorTextGrayedOut);
		tmpString = null;
	}

	public String getTmpString() { return tmpString; }

	public void setTmpString(String tmp) { tmpString = tmp; }

	public String getFilename() { return null; }

	public void setProcessed(boolean set) { }

	/**
	 * updateButtons dereferences the buttons, so this must only be called after onFinishInflate
	 * has bound them.
	 */
	public void setCancelable(View.OnClickListener listener)
	{
		cancelListener = listener;
		updateButtons();
	}

	/**
	 * Ignored before inflation, while titleView is still null.
	 */
	public void setTitle(int resId)
	{
		if(titleView == null)
			return;

		titleView.setText(resId);
	}

	public void setTitle(CharSequence title)
	{
		if(titleView == null)
			return;

		titleView.setText(title);
	}

	public void setFileExtensionAllowFilter(String[] fileExtensionFilter)
	{
		this.allowExtensions = fileExtensionFilter;
	}

	public void setFileExtensionDenyFilter(String[] fileExtensionFilter)
	{
		this.denyExtensions = fileExtensionFilter;
	}

	public void setOnFileMediaClickListener(AdapterView.OnItemClickListener listener)
	{
		this.itemClickListener = listener;
	}

	public void setDeletableOnLongTap(boolean deletable) { this.deletableOnLongTap = deletable; }

	/**
	 * Decides whether the up button may leave the top directory by switching roots. With more than
	 * one root it always may. With a single file-backed root it may only while rootPath differs
	 * from basePath. With a single media root it may only while currentDir's type flags differ
	 * from that root's flags.
	 */
	public final boolean canGoUp()
	{
		if(storageRoots == null || storageRoots.size() <= 0)
			return false;

		if(storageRoots.size() > 1)
			return true;

		MediaItem root = storageRoots.get(0);
		if(root == null)
			return false;

		if(rootPath == null)
			return true;

		if(root.hasFile())
		{
			String top = findTopDir(root);
			if(top == null)
				return false;

			return !rootPath.equals(basePath);
		}

		if(currentDir.typeFlags != root.typeFlags)
			return true;

		return false;
	}

	/**
	 * Rebuilds the adapter from currentDir: a directory listing for file-backed items, otherwise
	 * MediaStore queries split by type flag. The path label is updated first, the saved comparator
	 * is applied, and updateButtons runs at the end so the stack and up-button state match the new
	 * directory.
	 */
	public final void loadFiles()
	{
		if(currentDir == null)
			return;

		adapter.clear();

		if(currentDir.hasFile())
		{
			File[] files = currentDir.file.listFiles(new FileFilter() {

				@Override
				public boolean accept(File file) {

					if(file == null)
						return false;

					// Directories pass, except those whose name starts with a dot while hideDotFiles
					// is set. Extension rules apply only to regular files.
					if(file.isDirectory())
					{
						if(!hideDotFiles || file.getName() == null || !file.getName().startsWith("."))
							return true;

						return false;
					}

					if(!file.isFile())
						return false;

					String name = file.getName();
					if(name == null || name.length() <= 1)
						return false;

					// An empty or null filter array counts as passing, so both empty means every
					// regular file with a name longer than one character is accepted.
					boolean passAllow = (allowExtensions == null || allowExtensions.length <= 0);
					boolean passDeny = (denyExtensions == null || denyExtensions.length <= 0);

					if(passAllow && passDeny) // this is a performance critical path
						return true;

					// The extension keeps its dot and is compared case-insensitively, e.g. with
					// allow {".png"} "photo.PNG" gives ".PNG" and passes, while "a.jpg" fails. A
					// name with no dot, or a dot only at position 0 such as ".png", is rejected
					// whenever a filter is set.
					int index = name.lastIndexOf(".");
					if(index <= 0 || index >= name.length())
						return false;

					String extension = name.substring(index);

					if(!passAllow)
					{
						for(int i = 0, count = allowExtensions.length; i < count; i++)
						{
							if(extension.equalsIgnoreCase(allowExtensions[i]))
							{
								passAllow = true;
								break;
							}
						}
					}

					// The deny list starts as passing and fails on the first match, so a file must
					// match some allow entry and no deny entry.
					if(!passDeny)
					{
						passDeny = true;
						for(int i = 0, count = denyExtensions.length; i < count; i++)
						{
							if(extension.equalsIgnoreCase(denyExtensions[i]))
							{
								passDeny = false;
								break;
							}
						}
					}

					return passAllow && passDeny;
				}
			});

			// The path label is set before the null check, so it shows the folder even when
			// listing it gives nothing back.
			String path = currentDir.getDisplayPath(getResources());
			pathView.setText(path);

			// listFiles returns null when the directory cannot be read; the adapter then stays
			// empty and updateButtons is skipped.
			if(files == null)
				return;

			// list files first, then directories
			int count = files.length;
			// Two passes put files before directories; any saved comparator applied afterwards
			// overrides this order.
			for(int i = 0; i < count; i++)
			{
				if(files[i].isFile())
					adapter.add(new MediaItem(files[i]));
			}
			for(int i = 0; i < count; i++)
			{
				if(files[i].isDirectory())
					adapter.add(new MediaItem(files[i]));
			}
		}
		else
		{
			String path = currentDir.getDisplayPath(getResources());
			pathView.setText(path);

			ContentResolver cr = getContext().getContentResolver();
			if(adapter != null && cr != null && currentDir != null && currentDir.typeFlags != 0)
			{
				// type flags: 1 = images, 2 = videos, 4 = audios, 0x100 = documents
				boolean getImages = (currentDir.typeFlags & 1) != 0,
					getVideos = (currentDir.typeFlags & 2) != 0,
					getAudios = (currentDir.typeFlags & 4) != 0,
					getDocuments = (currentDir.typeFlags & 0x100) != 0;

				// Media items have no File, so their "path" is a MediaStore relative path that
				// addDirectChild matches against each row's RELATIVE_PATH.
				String pathBase = currentDir.getPath();
				// Shared by all four queries, so a subfolder found under both images and videos
				// gets one node, carrying the type flag of the query that found it first.
				ArrayList<String> dirNames = new ArrayList<String>();

				// Get images
				if(getImages)
				{
					try
					{
						String[] projection = {
							MediaStore.Images.Media._ID,
							MediaStore.Images.Media.DISPLAY_NAME,
							MediaStore.Images.Media.RELATIVE_PATH,
							MediaStore.Images.Media.SIZE,
							MediaStore.Images.Media.WIDTH,
							MediaStore.Images.Media.HEIGHT,
							MediaStore.Images.Media.DATE_MODIFIED
						};
						String sel = null, args[] = null, order = null; // to get all images
						// A null selection, arguments and order return every image row in the
						// provider's default order.
						Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								projection, sel, args, order);
						// If the query returns null, the first getColumnIndexOrThrow throws and
						// the outer catch ends only this category; the remaining categories still
						// run.
						try
						{
							int idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
							int displayNameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
							int relativePathCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH);
							int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
							int dateModifiedCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

							while(cursor.moveToNext()) {
								long id = cursor.getLong(idCol);
								String displayName = cursor.getString(displayNameCol);
								String relativePath = cursor.getString(relativePathCol);
								long size = cursor.getLong(sizeCol);
								// DATE_MODIFIED is in seconds; the multiplication by 1000 turns it
								// into the milliseconds that java.util.Date expects in getView.
								long dateModified = cursor.getLong(dateModifiedCol);

								// True only for rows directly in pathBase; rows deeper down add a
								// single folder node for their first level and are not listed
								// themselves.
								if(addDirectChild(pathBase, relativePath, 1, dirNames, adapter))
								{
									Uri uri = ContentUris.withAppendedId(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

									adapter.add(new MediaItem(uri, displayName, relativePath, 1, size, dateModified * 1000L));
								}
							}
						}
						finally
						{
							if (cursor != null)
								cursor.close();
						}
					}
					catch(Exception e) { ; }
				}

				// Get videos
				if(getVideos)
				{
					try
					{
						String[] projection = {
							MediaStore.Video.Media._ID,
							MediaStore.Video.Media.DISPLAY_NAME,
							MediaStore.Video.Media.RELATIVE_PATH,
							MediaStore.Video.Media.SIZE,
							MediaStore.Video.Media.DATE_MODIFIED
						};
						String sel = null, args[] = null, order = null; // to get all videos
						Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								projection, sel, args, order);
						try
						{
							int idCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
							int displayNameCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
							int relativePathCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RELATIVE_PATH);
							int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
							int dateModifiedCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);

							while(cursor.moveToNext()) {
								long id = cursor.getLong(idCol);
								String displayName = cursor.getString(displayNameCol);
								String relativePath = cursor.getString(relativePathCol);
								long size = cursor.getLong(sizeCol);
								long dateModified = cursor.getLong(dateModifiedCol);

								if(addDirectChild(pathBase, relativePath, 2, dirNames, adapter))
								{
									Uri uri = ContentUris.withAppendedId(
											MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

									adapter.add(new MediaItem(uri, displayName, relativePath, 2, size, dateModified * 1000L));
								}
							}
						}
						finally
						{
							if (cursor != null)
								cursor.close();
						}
					}
					catch(Exception e) { ; }
				}

				// Get audios
				if(getAudios)
				{
					try
					{
						String[] projection = {
							MediaStore.Audio.Media._ID,
							MediaStore.Audio.Media.DISPLAY_NAME,
							MediaStore.Audio.Media.RELATIVE_PATH,
							MediaStore.Audio.Media.SIZE,
							MediaStore.Audio.Media.DATE_MODIFIED
						};
						String sel = null, args[] = null, order = null; // to get all audios
						Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								projection, sel, args, order);
						try
						{
							int idCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
							int displayNameCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
							int relativePathCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.RELATIVE_PATH);
							int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
							int dateModifiedCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED);

							while(cursor.moveToNext()) {
								long id = cursor.getLong(idCol);
								String displayName = cursor.getString(displayNameCol);
								String relativePath = cursor.getString(relativePathCol);
								long size = cursor.getLong(sizeCol);
								long dateModified = cursor.getLong(dateModifiedCol);

								if(addDirectChild(pathBase, relativePath, 4, dirNames, adapter))
								{
									Uri uri = ContentUris.withAppendedId(
											MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

									adapter.add(new MediaItem(uri, displayName, relativePath, 4, size, dateModified * 1000L));
								}
							}
						}
						finally
						{
							if (cursor != null)
								cursor.close();
						}
					}
					catch(Exception e) { ; }
				}

				// Get documents (text files)
				if(getDocuments)
				{
					try
					{
						String[] projection = {
								MediaStore.Downloads._ID,
								MediaStore.Downloads.DISPLAY_NAME,
								MediaStore.Downloads.RELATIVE_PATH,
								MediaStore.Downloads.MIME_TYPE,
								MediaStore.Downloads.SIZE,
								MediaStore.Downloads.DATE_MODIFIED
						};
						// Only rows from the Downloads collection whose MIME type starts with
						// "text/" are listed, e.g. text/plain or text/csv.
						String sel = MediaStore.Downloads.MIME_TYPE + " LIKE ? ";
						String[] args = new String[]{"text/%"};
						String order = null;
						Cursor cursor = cr.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, projection,
								sel, args, order);
						try {
							int idCol = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID);
							int displayNameCol = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME);
							int relativePathCol = cursor.getColumnIndexOrThrow(MediaStore.Downloads.RELATIVE_PATH);
							int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Downloads.SIZE);
							int dateModifiedCol = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DATE_MODIFIED);

							while(cursor.moveToNext()) {
								long id = cursor.getLong(idCol);
								String displayName = cursor.getString(displayNameCol);
								String relativePath = cursor.getString(relativePathCol);
								long size = cursor.getLong(sizeCol);
								long dateModified = cursor.getLong(dateModifiedCol);

								if(addDirectChild(pathBase, relativePath, 256, dirNames, adapter))
								{
									Uri uri = ContentUris.withAppendedId(
											MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);

									adapter.add(new MediaItem(uri, displayName, relativePath, 256, size, dateModified * 1000L));
								}
							}
						}
						finally
						{
							if (cursor != null)
								cursor.close();
						}
					}
					catch(Exception e) { ; }
				}
			}
		}

		// Sorting happens after all categories are added, so images, videos, audio, documents and
		// folder nodes are mixed by the comparator.
		if(sortComparator != null)
			adapter.sort(sortComparator);

		updateButtons();
	}

	// If a nested sub-directory is found, the relative path is shortened to the child node,
	// and if such node has not been added yet it is added to adapter.
	public static boolean addDirectChild(String basePath, String path, int typeFlags,
										  ArrayList<String> dirNames, FileAdapter adapter)
	{
		// Returns true when the row sits directly in basePath and should be listed; otherwise it
		// returns false and, if needed, adds a folder node for the first path segment under
		// basePath. A null basePath accepts every row, and a path outside basePath is dropped.
		if(basePath == null)
			return true;

		if(path == null || !path.startsWith(basePath))
			return false;

		String sep = File.separator;

		// Compare both paths with a trailing "/"
		String checkPath;
		// Both paths get a trailing separator so "Pictures" and "Pictures/" compare as equal.
		if(!path.endsWith(sep))
			checkPath = path + sep;
		else
			checkPath = path;
		String checkBasePath;
		if(!basePath.endsWith(sep))
			checkBasePath = basePath + sep;
		else
			checkBasePath = basePath;

		// Example: base "Pictures" with path "Pictures/" gives "Pictures/" on both sides, so the
		// row is a direct child.
		if(checkPath.equals(checkBasePath))
			return true;

		// Only a real child, the base followed by a separator, is nested: "Musicals/" is not in "Music".
		if(basePath.length() > 0 && !checkPath.startsWith(checkBasePath))
			return false;

		// keep only the part below the base path
		path = path.substring(basePath.length());

		String name = null;

		if(path == null)
			return false;

		// Skips leading separators and then takes the first segment. Example: base "Pictures",
		// path "Pictures/Screenshots/" leaves "/Screenshots/", the leading "/" is dropped, and the
		// name becomes "Screenshots". With an empty base, "Music/" gives "Music" directly.
		while(true)
		{
			int index = path.indexOf(File.separatorChar);
			if(index != 0)
			{
				name = path.substring(0, index);
				break;
			}

			// eliminate one level "/" from the left side
			if(path.length() > 1)
				path = path.substring(1);
			else // no more nested directory exist
			{
				// Only separators were left, so the node gets an empty name.
				name = "";
				break;
			}
		}

		if(name == null)
			return false;

		// add only if not already added
		if(!dirNames.contains(name))
		{
			// set the node name to path
			adapter.add(new MediaItem(typeFlags, name, basePath));
			dirNames.add(name);
		}

		return false; // the item itself is not added, only the first child level node
	}

	/**
	 * Binds every child view by ID and registers this view as the listener for list rows, buttons
	 * and the name field. The layout must contain all of these IDs, because none of the lookups
	 * are checked for null.
	 */
	@Override
	public final void onFinishInflate()
	{
		backButton = findViewById(R.id.ibutton_back);
		upButton = findViewById(R.id.button_up);
		forwardButton = findViewById(R.id.ibutton_forward);
		setDirButton = findViewById(R.id.button_setdir);
		newDirButton = findViewById(R.id.button_newdir);
		sortButton = findViewById(R.id.button_sort);
		titleView = findViewById(R.id.tv_title);
		pathView = findViewById(R.id.text_path);
		listView = findViewById(R.id.list);
		dirNameLayout = findViewById(R.id.ll_dirname);
		dirNameField = findViewById(R.id.et_dir);
		cancelDirButton = findViewById(R.id.ibutton_canceldir);
		commitDirButton = findViewById(R.id.ibutton_commitdir);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		backButton.setOnClickListener(this);
		upButton.setOnClickListener(this);
		upButton.setOnLongClickListener(this);
		forwardButton.setOnClickListener(this);
		setDirButton.setOnClickListener(this);
		newDirButton.setOnClickListener(this);
		sortButton.setOnClickListener(this);
		sortButton.setOnLongClickListener(this);
		cancelDirButton.setOnClickListener(this);
		commitDirButton.setOnClickListener(this);
		dirNameField.setOnEditorActionListener(this);

		// Runs after binding because updateButtons writes to the bound buttons.
		updateButtons();

		super.onFinishInflate();
	}

	/**
	 * Derives every button's enabled state, tint and icon from the stacks, cancelListener,
	 * sortMode and position, so it is called after any change to those.
	 */
	public final void updateButtons()
	{
		// With no history the back button either closes through cancelListener or is shown as
		// disabled.
		if(backStack == null || backStack.size() <= 0)
		{
			if(cancelListener == null)
			{
				backButton.setImageResource(R.drawable.ic_menu_back);
				backButton.setEnabled(false);
				backButton.setImageTintList(ColorStateList.valueOf(disabledColor));
			}
			else
			{
				backButton.setImageResource(R.drawable.ic_menu_close);
				backButton.setEnabled(true);
				backButton.setImageTintList(ColorStateList.valueOf(textColor));
			}
		}
		else
		{
			backButton.setImageResource(R.drawable.ic_menu_back);
			backButton.setEnabled(true);
			backButton.setImageTintList(ColorStateList.valueOf(textColor));
		}

		if(forwardStack != null && forwardStack.size() > 0)
		{
			forwardButton.setEnabled(true);
			forwardButton.setImageTintList(ColorStateList.valueOf(textColor));
		}
		else
		{
			forwardButton.setEnabled(false);
			forwardButton.setImageTintList(ColorStateList.valueOf(disabledColor));
		}

		// icon of the current sort mode
		switch(sortMode)
		{
		// Any sortMode outside 0..5 shows the name-ascending icon, matching the comparator
		// fallback in onClick.
		default:
		case 0: sortButton.setImageResource(R.drawable.ic_sort_asc_name); break;
		case 1: sortButton.setImageResource(R.drawable.ic_sort_desc_name); break;
		case 2: sortButton.setImageResource(R.drawable.ic_sort_asc_time); break;
		case 3: sortButton.setImageResource(R.drawable.ic_sort_desc_time); break;
		case 4: sortButton.setImageResource(R.drawable.ic_sort_asc_size); break;
		case 5: sortButton.setImageResource(R.drawable.ic_sort_desc_size); break;
		}

		// At the top directory the up button is relabelled as a change-root action, and it is
		// disabled only when canGoUp offers no other root.
		boolean isAtRoot = basePath != null && isDirAtPath(currentDir, basePath);
		upButton.setText(isAtRoot ? R.string.s_change : R.string.s_up);
		if(currentDir == null || (isAtRoot && !canGoUp()))
			upButton.setEnabled(false);
		else
			upButton.setEnabled(true);

		setDirButton.setVisibility(View.GONE);
	}

	/**
	 * Moves into item after checking isNavigable, pushing the old currentDir onto the back stack
	 * and resetting basePath before reloading. Example: with back [A] and current B, navigating to
	 * A pops A and then pushes B, giving back [B] and current A instead of back [A, B].
	 */
	public final void navigateTo(MediaItem item)
	{
		if(isNavigable(item))
		{
			if(backStack.size() > 0 && backStack.peek().equals(item))
			{
				// avoid successive duplicated items
				backStack.pop();
			}
			else if(forwardStack.size() > 0 && forwardStack.peek().equals(item))
			{
				// avoid successive duplicated items
				forwardStack.pop();
			}
			else
			{
				// Navigating somewhere new ends the forward history.
				forwardStack.clear();
			}

			backStack.push(currentDir);
			currentDir = item;
			basePath = findTopDir(item);
			loadFiles();
		}
		else
		{
			showWarning(null, R.string.snackbar_cannotopenfolder);
		}
	}

	/**
	 * A file item must exist, be a directory and be readable; a media item only needs to be a
	 * folder node.
	 */
	public static boolean isNavigable(MediaItem item)
	{
		if(item == null)
			return false;

		if(item.hasFile())
		{
			if(!item.file.exists())
				return false;

			if(item.isDirectory() && item.file.canRead())
				return true;

			return false;
		}
		else
		{
			return item.isDirectory();
		}
	}

	/**
	 * Dispatches all button clicks by comparing the view against the bound fields.
	 */
	@Override
	public final void onClick(View view)
	{
		if(view == backButton)
		{
			if(backStack != null && backStack.size() > 0)
			{
				// A popped entry that can no longer be opened is dropped, and only the buttons are
				// refreshed, so the list stays on the current folder.
				MediaItem newDir = backStack.pop();
				boolean isOpenable = isNavigable(newDir);

				if(isOpenable)
				{
					forwardStack.push(currentDir);
					currentDir = newDir;
					loadFiles();
				}
				else
					updateButtons();
			}
			else
			{
				if(cancelListener != null)
					cancelListener.onClick(backButton);
				else
					showWarning(null, R.string.snackbar_failtoback);
			}
		}
		else if(view == forwardButton)
		{
			// The pop relies on updateButtons disabling the forward button while the forward stack
			// is empty.
			MediaItem newDir = forwardStack.pop();
			boolean isOpenable = isNavigable(newDir);

			if(isOpenable)
			{
				backStack.push(currentDir);
				currentDir = newDir;
				loadFiles();
			}
			else
			{
				showWarning(null, R.string.snackbar_failtoforward);
				updateButtons();
			}
		}
		else if(view == upButton)
		{
			// At the top with another root available, roots are cycled with wraparound, e.g. index
			// 1 of 2 moves to 0. rootPath is updated before navigateTo so canGoUp compares the new
			// root.
			if(isDirAtPath(currentDir, basePath) && canGoUp())
			{
				storageIndex++;
				if(storageIndex >= storageRoots.size())
					storageIndex = 0;
				MediaItem root = storageRoots.get(storageIndex);
				rootPath = findTopDir(root);
				navigateTo(root);
			}
			else
			{
				MediaItem parent;
				// For media nodes the parent is rebuilt from parentPath by splitting at the last
				// separator. Example: parentPath "Pictures/Screenshots" gives name "Screenshots"
				// under "Pictures", and "Pictures" alone gives name "Pictures" under "".
				if(currentDir.hasFile())
				{
					File parentFile = currentDir.file.getParentFile();
					parent = new MediaItem(parentFile);
				}
				else
				{
					String name = "";
					if(currentDir.parentPath != null)
					{
						int index = currentDir.parentPath.lastIndexOf(File.separatorChar);
						if(index >= 0)
						{
							if(currentDir.parentPath.length() - 1 != index)
								name = currentDir.parentPath.substring(index + 1);
						}
						else
							name = currentDir.parentPath;
					}

					String parentPath = "";
					if(currentDir.parentPath != null)
					{
						int index = currentDir.parentPath.lastIndexOf(File.separatorChar);
						if(index > 0)
							parentPath = currentDir.parentPath.substring(0, index);
					}
					parent = new MediaItem(currentDir.typeFlags, name, parentPath);
				}
				navigateTo(parent);
			}
		}
		else if(view == newDirButton)
		{
			// check that a folder can be created here
			boolean success = false;
			// Checks that the folder is writable by creating and removing a scratch directory
			// before the name field is offered.
			if(currentDir.hasFile())
			{
				String path = currentDir.file.getAbsolutePath();
				success = path != null;
				if(success)
				{
					String name = "freptmp";
					File dir = new File(path, name);
					// Picks the first unused name in the sequence "freptmp", "freptmp0",
					// "freptmp1", and so on; if the first two exist, "freptmp1" is tried.
					for(int i = 0; dir.exists(); i++)
					{
						name = "freptmp" + String.valueOf(i);
						dir = new File(path, name);
					}
					boolean result = false;
					try {
						result = dir.mkdir();
					} catch (SecurityException e) { ; }
					if(result)
					{
						if(dir.exists())
							dir.delete();
					}
					success = result;
				}
			}
			else
			{
				// Media folders are virtual, so there is nothing to probe.
				success = true;
			}

			if(!success)
			{
				showWarning(null, R.string.snackbar_cannotmkdirhere);
				return;
			}

			// if creation seems success, open name text edit field
			dirNameLayout.setVisibility(View.VISIBLE);
			updateButtons();
			// The keyboard is requested only if the field actually took focus; selectAll lets
			// typing replace any earlier text.
			if(dirNameField.requestFocus())
			{
				dirNameField.selectAll();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.showSoftInput(dirNameField, 0);
			}
		}
		else if(view == sortButton)
		{
			// Cycles through the six modes, wrapping from 5 back to 0; the comparator stays saved
			// so later loadFiles calls sort the same way.
			int newSortMode = sortMode + 1;
			if(newSortMode < 0) // need to loop
				newSortMode = 5;
			else if(newSortMode > 5)
				newSortMode = 0;

			switch(newSortMode)
			{
			default:
			case 0: sortComparator = new NameAscComparator(); break;
			case 1: sortComparator = new NameDescComparator(); break;
			case 2: sortComparator = new TimeAscComparator(); break;
			case 3: sortComparator = new TimeDescComparator(); break;
			case 4: sortComparator = new SizeAscComparator(); break;
			case 5: sortComparator = new SizeDescComparator(); break;
			}

			sortMode = newSortMode;
			if(adapter != null)
			{
				adapter.sort(sortComparator);
				updateButtons();
			}
		}
		else if(view == setDirButton)
		{
			// nothing to do for the set-directory button
		}
		else if(view == cancelDirButton)
		{
			hideKeyboard();
			dirNameLayout.setVisibility(View.GONE);
			updateButtons();
		}
		else if(view == commitDirButton)
		{
			hideKeyboard();
			String name = null;
			if(dirNameField.getText() != null)
				name = dirNameField.getText().toString();
			// For a real directory, createFolder navigates into the new folder on success; on
			// failure it returns early and leaves the name field open for another try.
			if(currentDir.hasFile())
			{
				// create new folder
				if(!createFolder(currentDir.file.getAbsolutePath(), name))
					return;
			}
			else
			{
				// No storage is touched: currentDir is replaced by a node named usableName under
				// the current path, without a history entry or reload, and the method returns
				// before the name field is hidden.
				String usableName = MediaItem.sanitizeName(name);
				if(usableName != null && usableName.length() > 0)
				{
					String parentPath = currentDir.getPath();
					int typeFlags = currentDir.typeFlags;
					currentDir = new MediaItem(typeFlags, usableName, parentPath);
					return;
				}
				else
				{
					showWarning(dirNameField, R.string.snackbar_cannotcreatefolder);
					return;
				}
			}
			dirNameLayout.setVisibility(View.GONE);
			updateButtons();
		}
	}

	/**
	 * Long presses are consumed only by the sort and up buttons; returning false elsewhere lets
	 * normal handling continue.
	 */
	@Override
	public final boolean onLongClick(View view)
	{
		if(view == sortButton)
		{
			// Cycles the ellipsize mode through 0, 1, 2 and back to 0; notifyDataSetChanged makes
			// getView reapply it to every visible row.
			int newEllipsizeMode = ellipsizeMode + 1;
			if(newEllipsizeMode < 0) // need to loop
				newEllipsizeMode = 2;
			else if(newEllipsizeMode > 2)
				newEllipsizeMode = 0;

			ellipsizeMode = newEllipsizeMode;
			if(adapter != null)
			{
				adapter.notifyDataSetChanged();
				updateButtons();
			}

			return true;
		}
		else if(view == upButton)
		{
			// Unlike a short press, a long press cycles roots from any folder, not only at the
			// top.
			if(canGoUp())
			{
				storageIndex++;
				if(storageIndex >= storageRoots.size())
					storageIndex = 0;
				MediaItem root = storageRoots.get(storageIndex);
				rootPath = findTopDir(root);

				navigateTo(root);

				return true;
			}
		}

		return false;
	}

	/**
	 * Anchors the snackbar to the given field or to this view and colours its message. The cast
	 * assumes the Material snackbar's first child is its SnackbarContentLayout.
	 */
	public final void showWarning(EditText target, int message)
	{
		Snackbar snackbar = Snackbar.make(target == null ? this : target, message, Snackbar.LENGTH_SHORT);
		int textColorWarning = this.getResources().getColor(R.color.colorTextWarning);
		View view = snackbar.getView();
		View firstChild = ((ViewGroup)view).getChildAt(0); // SnackbarContentLayout
		((SnackbarContentLayout) firstChild).getMessageView().setTextColor(textColorWarning);
		snackbar.show();
	}

	/**
	 * Returns false without a message when path is null, and shows a warning for an empty name.
	 * mkdir fails when the folder exists, the parent is missing or writing is denied, and a
	 * SecurityException is treated the same way. On success the view navigates into the new
	 * folder, which records the previous one in the back stack.
	 */
	public final boolean createFolder(String path, String folderName)
	{
		if(path == null)
			return false;

		if(folderName == null || folderName.length() <= 0)
		{
			showWarning(dirNameField, R.string.snackbar_cannotmkdirempty);
			return false;
		}

		File f = new File(path, folderName);
		boolean success = false;
		try {
			success = f.mkdir();
		}
		catch(SecurityException e) { ; }

		// Checks that the created entry really is a directory before treating the creation as a
		// success.
		if(success)
		{
			if(!f.isDirectory())
				success = false;
		}

		if(!success)
		{
			showWarning(dirNameField, R.string.snackbar_cannotcreatefolder);
			return false;
		}

		navigateTo(new MediaItem(f));
		return true;
	}

	/**
	 * Uses the name field's window token, so it works whether or not the field still has focus.
	 */
	public final void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(dirNameField.getWindowToken(), 0);
	}

	/**
	 * Any editor action from the name field commits the name like the commit button and is
	 * consumed. Here the name field is hidden only after a real folder is created; in media mode
	 * it stays visible.
	 */
	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		if(view == dirNameField)
		{
			hideKeyboard();
			String name = null;
			if(dirNameField.getText() != null)
				name = dirNameField.getText().toString();
			if(currentDir.hasFile())
			{
				// create new folder
				if(createFolder(currentDir.file.getAbsolutePath(), name))
				{
					dirNameLayout.setVisibility(View.GONE);
					updateButtons();
				}
			}
			else
			{
				String usableName = MediaItem.sanitizeName(name);
				if(usableName != null && usableName.length() > 0)
				{
					String parentPath = currentDir.getPath();
					int typeFlags = currentDir.typeFlags;
					currentDir = new MediaItem(typeFlags, usableName, parentPath);
				}
				else
				{
					showWarning(dirNameField, R.string.snackbar_cannotcreatefolder);
					return true;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Folders open in place; any other row is passed on with this adapter's position and id, so
	 * the receiving listener must look items up in the same adapter.
	 */
	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		final MediaItem item = adapter.getItem(position);
		if(item.isDirectory())
			navigateTo(item);
		else
		{
			if(itemClickListener != null)
				itemClickListener.onItemClick(adapterView, view, position, id);
		}
	}

	/**
	 * Consumes the long press once a dialog is shown, so no click follows. The dialog holds a
	 * one-item list, so the message always takes the single-name branch.
	 */
	@Override
	public final boolean onItemLongClick(final AdapterView<?> adapterView, View view, int position, long id)
	{
		if(!deletableOnLongTap)
			return false;

		final MediaItem item = adapter.getItem(position);
		if(item.isDirectory())
			return false;

		final ArrayList<MediaItem> items = new ArrayList<>();
		items.add(item);
		// Prevents stacking a second confirmation over one that is still visible.
		if(deleteDialog != null && deleteDialog.isShowing())
			return true;
		if(items.size() == 0)
			return true;

		Resources res = this.getResources();
		CharSequence msg = null;
		if(items.size() == 1)
			msg = items.get(0).getName() + res.getText(R.string.s_dialog_willbedeleted);
		else
			msg = res.getText(R.string.s_dialog_deletechecked).toString();

		LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this.getContext())
			.inflate(R.layout.dialog_confirm, null);
		TextView messageView = dialogView.findViewById(R.id.tv_msg);
		if(messageView != null)
		{
			messageView.setText(msg);
		}
		ImageView iconView = dialogView.findViewById(R.id.iv_icon);
		if(iconView != null)
		{
			iconView.setImageResource(R.drawable.ic_menu_delete);
			iconView.setVisibility(View.VISIBLE);
		}

		AlertDialog.Builder builder =
			new AlertDialog.Builder(this.getContext(), R.style.Theme_StrAlertDialog)
			.setView(dialogView);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.s_dialog_cancel, null);
		// Deletion happens only through this listener when the delete button is pressed;
		// cancelling or tapping outside deletes nothing.
		builder.setPositiveButton(R.string.s_dialog_delete, new DeleteFilesListener(this, items));
		deleteDialog = builder.create();
		deleteDialog.setCanceledOnTouchOutside(true);
		deleteConfirmed = false;
		deleteDialog.show();
		// getButton is called after show() because AlertDialog creates its buttons when it is
		// shown.
		TextView positiveBtn = deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(positiveBtn != null)
			positiveBtn.setTextColor(getResources().getColor(R.color.colorTextConfirmDelete));

		return true;
	}

	/**
	 * Cancels a visible delete dialog so it does not outlive the view it belongs to.
	 */
	@Override
	public final void onDetachedFromWindow()
	{
		if(deleteDialog != null && deleteDialog.isShowing())
			deleteDialog.cancel();

		super.onDetachedFromWindow();
	}

	// utility functions
	public static String findTopDir(MediaItem item)
	{
		// Climbs parent directories until the next one is "/", missing or unreadable, and returns
		// the last readable one. Example: for "/storage/emulated/0/DCIM", if "/storage/emulated"
		// cannot be read the result is "/storage/emulated/0". Media items have no File and return
		// "".
		if(item == null)
			return null;

		if(!item.hasFile())
			return "";

		String topPath = null;
		File file = new File(item.file.getAbsolutePath());
		File parent;
		do
		{
			parent = file.getParentFile();

			if(parent == null)
				break;
			if(parent.getAbsolutePath().equals("/"))
				break;
			if(!parent.canRead())
				break;

			file = parent;
		}
		while(true);

		topPath = file.getAbsolutePath();

		return topPath;
	}

	/**
	 * File items compare their absolute path with path. Media items with an empty or null name are
	 * taken as the top node and always match; other media items compare getPath().
	 */
	public static boolean isDirAtPath(MediaItem item, String path)
	{
		if(item == null)
			return false;

		String checkPath;
		if(item.hasFile())
		{
			checkPath = item.file.getAbsolutePath();
		}
		else
		{
			if(item.getName() == null || item.getName().length() <= 0)
				return true;
			checkPath = item.getPath();
		}

		if(checkPath.equals(path))
			return true;

		return false;
	}

	/**
	 * Together with getScrollFirstTopPos, gives the arguments ListView.setSelectionFromTop takes
	 * to restore a scroll position.
	 */
	public int getScrollFirstItemPos()
	{
		return listView.getFirstVisiblePosition();
	}

	/**
	 * Pixel offset of the first visible row's top from the list's top padding, and 0 when no rows
	 * are laid out.
	 */
	public int getScrollFirstTopPos()
	{
		View listTopItem = listView.getChildAt(0);
		if(listTopItem == null)
		{
			return 0;
		}
		else
		{
			return listTopItem.getTop() - listView.getPaddingTop();
		}
	}

	public MediaItem getCurrentDir() { return currentDir; }

    /**
     * Renders each MediaItem as a reused StrFileListRow that reads ellipsizeMode and
     * defaultIconRes from the enclosing view.
     */
    public final class FileAdapter extends ArrayAdapter<MediaItem>
    {
        public LayoutInflater inflater;

        public FileAdapter(Context context)
        {
            super(context, 0);
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Returns null if the item or row is missing. The inflated item_filerow layout must have a
         * StrFileListRow as its root, or the cast fails.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            StrFileListRow row;
            final MediaItem item = getItem(position);
            final StrFileListRow preRow = convertView == null || !(convertView instanceof StrFileListRow) ? null : (StrFileListRow)convertView;

            if(preRow == null)
            {
                convertView = inflater.inflate(R.layout.item_filerow, parent, false);
                if(convertView == null)
                    return null;
                row = (StrFileListRow)convertView;
            }
            else
                row = preRow;

            if(row == null || item == null)
                return null;

    		// A trailing separator marks directories in the title.
    		String itemName = item.getName() + (item.isDirectory() ? File.separator : "");
            String itemDate = "";

            // A zero timestamp leaves the date blank.
            if(item.getLastModified() == 0)
                itemDate = "";
            else
            {
                DateFormat df = DateFormat.getDateTimeInstance();
                itemDate = df.format(new Date(item.getLastModified()));
            }

            int itemRes = defaultIconRes;
            // Directories get the folder icon and no size. Files get a size prefix in whole
            // kilobytes, rounded down: 900 bytes shows "900b ", and 1536 bytes shows "1kb ".
            if(item.isDirectory())
                itemRes = R.drawable.ic_folder;
            else
				itemDate = (item.getLength() < 1024 ? (item.getLength() + "b ") : ((int)(item.getLength() / 1024) + "kb ")) + itemDate;

            // Every field is overwritten before refreshViews, because a recycled row still holds
            // the previous item's values.
            ImageView icon = row.getIconImageView();
            icon.setTag(null);
            row.iconResId = itemRes;
            row.titleResId = -1;
            row.summaryResId = -1;
            row.icon = null;
            row.title = itemName;
            row.summary = itemDate;
            row.refreshViews();
            // A mode outside 0..2 leaves the recycled row's earlier ellipsize setting in place.
            switch(ellipsizeMode)
            {
            case 0: row.setEllipsize(TextUtils.TruncateAt.END); break;
            case 1: row.setEllipsize(TextUtils.TruncateAt.START); break;
            case 2: row.setEllipsize(TextUtils.TruncateAt.MIDDLE); break;
            }

            return row;
        }
    }
}
