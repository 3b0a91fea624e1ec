/*
 * Lists every folder so the user can pick a parent. The tap is reported to the FolderListener that
 * createIntent stored in a static field, and then the screen finishes. When a folder is being
 * edited, that folder and every folder below it are filtered out, so a folder cannot be moved into
 * itself or into one of its own subfolders.
 */
package com.evdetra.browser.home.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evdetra.browser.R;
import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.home.bookmark.adapter.FolderSelectAdapter;
import com.evdetra.browser.sugar_model.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarkSelectFolderActivity extends BaseActivity2 implements View.OnClickListener {

	protected RecyclerView recyclerView;
	private FolderSelectAdapter folderAdapter;
	private static FolderListener folderListener;
	private static Bookmark editedFolder = null;

	public static Intent createIntent(Context context, Bookmark bookmark, FolderListener listener) {
		Intent intent = new Intent(context, BookmarkSelectFolderActivity.class);
		// Static hand-over: both values hold whatever the last createIntent call set, and are read
		// when this screen builds its list or handles a tap.
		editedFolder = bookmark;
		folderListener = listener;
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activiy_simple_list);
		setActionBarTitle("Select folder");

		setupList();
	}

	private void setupList() {
		recyclerView = initRecyclerView(R.id.recyclerView);

		List<Bookmark> folders = Bookmark.getAllFolder();
		List<Bookmark> removedList = new ArrayList<>();
		if (editedFolder != null) {
			// the edited folder and the folders inside it, at any depth, can not become its parent
			for (Bookmark folder : folders) {
				// folders lists every parent before its children, so a folder inside the edited
				// one finds its parent already in removedList.
				if (editedFolder.getId().equals(folder.getId()) ||
						hasParentIn(folder, removedList)) {
					removedList.add(folder);
				}
			}
		}

		// Removes the collected folders from the list before it is shown.
		folders.removeAll(removedList);

		folderAdapter = new FolderSelectAdapter(activity, folders);
		folderAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Bookmark bookmark = folderAdapter.getItem(position);
				// The listener is optional; the screen finishes whether or not it is set.
				if (folderListener != null) {
					folderListener.onFolderSelected(bookmark);
				}
				finish();
			}

		});

		recyclerView.setAdapter(folderAdapter);

	}

	/**
	 * True when the folder's parent id equals the id of any entry in removed. With edited folder
	 * 5, folder 7 under 5 is removed first, then folder 9 under 7 matches 7.
	 */
	private static boolean hasParentIn(Bookmark folder, List<Bookmark> removed) {
		for (Bookmark parent : removed) {
			if (folder.getParentId() == parent.getId().longValue()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	public interface FolderListener {
		public void onFolderSelected(Bookmark bookmark);
	}

}
