/*
 * Shows one level of the bookmark tree as a list and lets the user open, edit or delete its
 * entries or create a folder in it. Tapping a folder starts another instance of this screen for
 * that folder, so instances stack up. The static openActivities list tracks the stack, so opening
 * a bookmark in a tab can finish every bookmark screen at once. The list is reloaded from storage
 * in each onResume, so changes made in BookmarkCreateFolderActivity show when the user returns.
 * The item and folder menus share the dialog field and capture the position of the row they were
 * opened for.
 */
package com.evdetra.browser.home.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Bus;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.adapter.TextAdapter;
import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.tabs.TabRequest;
import com.evdetra.browser.home.bookmark.adapter.BookmarkAdapter;
import com.evdetra.browser.sugar_model.Bookmark;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookmarkActivity extends BaseActivity2 {

	private BookmarkAdapter adapter;
	protected RecyclerView recyclerView;
	/**
	 * Set by BookmarkActivityInjector during the inject call in onCreate; every tab request from
	 * this screen is posted on it.
	 */
	Bus eventBus;
	/**
	 * Id of the folder whose children are listed; an intent without "PARAM" gives 0, the root.
	 */
	private Long folderId;
	private ImageButton newFolderButton;
	/**
	 * Appended to in onCreate and emptied in onDestroy, also for an instance the system recreates
	 * without createIntent.
	 */
	private static List<BookmarkActivity> openActivities = new ArrayList<>();
	/**
	 * Holds the menu dialog shown last; the menu's item listener reads it at click time to dismiss
	 * it.
	 */
	private MaterialDialog dialog;

	/**
	 * The folder id goes under "PARAM", the key loadFolderId and BookmarkCreateFolderActivity
	 * read.
	 */
	public static Intent createIntent(Context context, Long folderId) {
		Intent intent = new Intent(context, BookmarkActivity.class);
		intent.putExtra("PARAM", folderId);

		return intent;
	}

	private void loadFolderId() {
		folderId = getIntent().getLongExtra("PARAM", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before any click handler can post on eventBus.
		BrowserApp.getAppComponent().inject(this);

		super.setContentView(R.layout.activiy_simple_list);
		setActionBarTitle("Bookmarks");

		loadFolderId();
		setupViews();
		// Registered only after setup, and removed again in onDestroy.
		openActivities.add(this);
	}

	private void setupViews() {
		recyclerView = initRecyclerView(R.id.recyclerView);
		newFolderButton = addIconButton();
		newFolderButton.setImageResource(R.drawable.bookmark_new_folder);
		newFolderButton.setBackgroundResource(R.drawable.selector_button_rect_trans);

		newFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current folderId so the new folder is created inside the folder being
				// viewed.
				startActivity(BookmarkCreateFolderActivity.createIntent(activity).putExtra("PARAM", folderId));
			}
		});

		// Starts empty; onResume fills it, and refills it on every return to this screen.
		adapter = new BookmarkAdapter(activity, new ArrayList<Bookmark>());
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Bookmark bookmark = adapter.getItem(position);
				if (bookmark.isFolder()) {
					// Opens a new screen on top of this one rather than replacing the list, so
					// both stay in openActivities.
					startActivity(BookmarkActivity.createIntent(activity, bookmark.getId()));
				} else {
					// A plain bookmark asks for a new tab with its URL, then closes the whole
					// stack of bookmark screens.
					eventBus.post(new TabRequest.NewTabRequest(bookmark.getUrl()));
					finishOpenActivities();
				}
			}

		});

		adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(int position) {
				final Bookmark bookmark = adapter.getItem(position);

				if (!bookmark.isFolder()) {
					showItemMenu(bookmark, position);

				} else {
					showFolderMenu(bookmark, position);
				}
			}
		});

		// The row's more button opens the same menus as a long click.
		adapter.setOnMoreClickListener(new BookmarkAdapter.OnMoreClickListener() {
			@Override
			public void onMoreClick(int position) {
				Bookmark bookmark = adapter.getItem(position);
				if (!bookmark.isFolder()) {
					showItemMenu(bookmark, position);

				} else {
					showFolderMenu(bookmark, position);
				}
			}
		});

		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume, so edits, new folders and deletions made on other screens show
		// up.
		List<Bookmark> all = Bookmark.getAll(folderId);
		adapter.setItems(all);
	}

	public void showItemMenu(final Bookmark bookmark, final int position) {

		// The order of these labels is the order of the switch cases below; change both together.
		TextAdapter adapter = new TextAdapter(activity, Arrays.asList("Open in new tab", "Open in new incognito tab", "Edit bookmark", "Delete bookmark"), R.layout.history_dialog_list_item);
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				// The menu closes before any action, including the one that opens a confirm
				// dialog.
				dialog.dismiss();
				switch (itemPosition) {
					case 0:
						eventBus.post(new TabRequest.NewTabRequest(bookmark.getUrl()));
						finishOpenActivities();
						break;
					case 1:
						eventBus.post(new TabRequest.NewTabRequest(bookmark.getUrl(), TabRequest.NewTabRequest.OpenMode.INCOGNITO));
						finishOpenActivities();
						break;

					case 2: {
						startActivity(BookmarkCreateFolderActivity.createIntent(activity, bookmark));
						break;
					}
					case 3:
						new MaterialDialog.Builder(activity).backgroundColorRes(ThemeConfig.CurrentTheme.isDark() ? R.color.material_grey_600 : R.color.white)
								.content("Delete bookmark \"" + bookmark.getName() + "\"?")
								.positiveText("Delete")
								.negativeText("Cancel")
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {
										bookmark.delete();
										// Written with BookmarkActivity.this because the local
										// TextAdapter named adapter hides the field. The row is
										// removed by its captured position without reloading the
										// list.
										BookmarkActivity.this.adapter.removeItem(position);
									}

								}).show();

						break;

				}
			}
		});

		// Built after the listener is attached; the listener reads this field only on a click, by
		// which time it is set.
		dialog = new MaterialDialog.Builder(activity)
				.backgroundColorRes(ThemeConfig.CurrentTheme.isDark() ? R.color.material_grey_600 : R.color.white)
				.adapter(adapter, null).build();
		dialog.getRecyclerView().addItemDecoration(createDivider(16));
		dialog.show();
	}

	public void showFolderMenu(final Bookmark bookmark, final int position) {
		TextAdapter adapter = new TextAdapter(activity, Arrays.asList("Edit folder", "Delete bookmark folder"), R.layout.history_dialog_list_item);
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				dialog.dismiss();
				switch (itemPosition) {
					case 0:
						startActivity(BookmarkCreateFolderActivity.createIntent(activity, bookmark));
						break;

					case 1:
						new MaterialDialog.Builder(activity).backgroundColorRes(ThemeConfig.CurrentTheme.isDark() ? R.color.material_grey_600 : R.color.white)
								.content("Delete the folder \"" + bookmark.getName() + "\" and its bookmarks?")
								.positiveText("Delete")
								.negativeText("Cancel")
								.onPositive(new MaterialDialog.SingleButtonCallback() {

									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {
										// Removes the folder's whole subtree from storage; only
										// the folder's own row is on this screen.
										deleteFolder(bookmark);
										BookmarkActivity.this.adapter.removeItem(position);
									}
								}).show();

						break;

				}
			}
		});

		dialog = new MaterialDialog.Builder(activity)
				.backgroundColorRes(ThemeConfig.CurrentTheme.isDark() ? R.color.material_grey_600 : R.color.white)
				.adapter(adapter, null).build();
		dialog.getRecyclerView().addItemDecoration(createDivider(16));
		dialog.show();
	}

	/**
	 * Deletes the folder with every bookmark and folder inside it, as the dialog says.
	 */
	private static void deleteFolder(Bookmark folder) {
		// Depth first: children are deleted before their folder. For folder A holding folder B,
		// which holds bookmark C, the order is C, B, A.
		for (Bookmark child : Bookmark.getAll(folder.getId())) {
			if (child.isFolder()) {
				deleteFolder(child);
			} else {
				child.delete();
			}
		}
		folder.delete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps the static list from holding screens that are already destroyed.
		openActivities.remove(this);
	}

	private void finishOpenActivities() {
		// finish() does not run onDestroy within this loop, so the list is not changed while
		// iterating; clear then empties it at once.
		for (BookmarkActivity activity : openActivities) {
			try {
				activity.finish();
			} catch (Exception e) {
			}
		}

		openActivities.clear();
	}

}
