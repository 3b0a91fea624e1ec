/*
 * One form screen both creates a new folder and edits an existing bookmark or folder. The
 * createIntent overload chosen stores the entry to edit in the static editingBookmark, or clears
 * it, before the activity starts, and that choice decides the mode. populateFields then fills the
 * form and parentId from that entry or from the "PARAM" extra. Tapping the folder text opens
 * BookmarkSelectFolderActivity, whose callback changes parentId; Save checks the fields, writes
 * and finishes.
 */
package com.evdetra.browser.home.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetra.browser.R;
import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.sugar_model.Bookmark;

public class BookmarkCreateFolderActivity extends BaseActivity2 implements View.OnClickListener {
	private LinearLayout saveButton;
	protected ImageView titleClearButton;
	protected ImageView urlClearButton;
	protected EditText titleEdit;
	protected EditText urlEdit;
	protected TextView folderText;
	/**
	 * Static because the entry is handed over outside the intent; it holds whatever the last
	 * createIntent call set.
	 */
	private static Bookmark editingBookmark = null;
	/**
	 * A new folder starts in the folder whose list opened this screen (0, the root, by default);
	 * an edited entry starts in its own parent. Saving an edit always writes parentId.
	 */
	private long parentId = 0;
	protected RelativeLayout urlLayout;

	/**
	 * Edit mode: the form is filled from this entry, and Save writes to it.
	 */
	public static Intent createIntent(Context context, Bookmark bookmark) {
		Intent intent = new Intent(context, BookmarkCreateFolderActivity.class);
		editingBookmark = bookmark;
		return intent;
	}

	/**
	 * Create mode; the caller may add "PARAM" to choose the starting parent.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, BookmarkCreateFolderActivity.class);
		editingBookmark = null;
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.bookmark_activiy_create_folder);
		setActionBarTitle("Bookmarks");

		// setupListeners must run first: it finds the views that populateFields writes into.
		setupListeners();
		populateFields();
	}

	private void setupListeners() {
		saveButton = addIconTextButton(R.drawable.dialog_choice_checked, "Save");
		saveButton.setClickable(true);

		titleClearButton = (ImageView) findViewById(R.id.buttonTitleClear);
		titleEdit = (EditText) findViewById(R.id.editTitle);
		urlClearButton = (ImageView) findViewById(R.id.buttonUrlClear);
		urlEdit = (EditText) findViewById(R.id.editUrl);
		urlLayout = (RelativeLayout) findViewById(R.id.layoutUrl);
		folderText = (TextView) findViewById(R.id.textFolder);
		folderText.setOnClickListener(this);

		bindClearButton(titleEdit, titleClearButton);
		bindClearButton(urlEdit, urlClearButton);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String folderName = titleEdit.getText().toString();
				// An empty name shows a toast and saves nothing; the screen stays open.
				if (TextUtils.isEmpty(folderName)) {
					showToast("Folder name can not be empty");

				} else {
					String url = "";

					// The URL is read and required only while its row is shown; populateFields
					// hides the row when a folder is edited, so a folder keeps url as "".
					if (urlLayout.getVisibility() != View.GONE) {
						url = urlEdit.getText().toString();

						if (TextUtils.isEmpty(url)) {
							showToast("Url can not be empty");
							return;
						}
					}

					if (editingBookmark != null) {
						editingBookmark.setParent(parentId);
						editingBookmark.setName(folderName);
						// An empty url leaves the stored URL as it is, which is the case for
						// folders.
						if (!TextUtils.isEmpty(url)) {
							editingBookmark.setUrl(url);
						}
						editingBookmark.save();
					} else {
						// Create mode always makes a folder; this screen never creates a plain
						// bookmark.
						Bookmark.addFolder(parentId, folderName);
					}

					finish();

				}
			}
		});

	}

	private void populateFields() {
		if (editingBookmark != null) {
			// An edit keeps its current parent unless a folder is picked later.
			parentId = editingBookmark.getParentId();
			Bookmark parent = Bookmark.getParentBookmark(editingBookmark);
			if (parent != null) {
				folderText.setText(parent.getName());
			}
			if (editingBookmark.isFolder()) {
				urlLayout.setVisibility(View.GONE);
			} else {
				urlLayout.setVisibility(View.VISIBLE);
				urlEdit.setText(editingBookmark.getUrl());
			}
			titleEdit.setText(editingBookmark.getName());
		} else {
			// In create mode, parentId comes from the list screen that opened this one, 0 when
			// absent.
			parentId = getIntent().getLongExtra("PARAM", 0);
			// When no entry has this id, as for the root 0, folderText keeps the text from the
			// layout.
			Bookmark parent = Bookmark.findById(Bookmark.class, parentId);
			if (parent != null) {
				folderText.setText(parent.getName());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textFolder) {
			// Only an edited folder is passed, so the picker can hide it and its subfolders; for a
			// bookmark every folder is offered.
			Bookmark editedFolder = (editingBookmark != null && editingBookmark.isFolder()) ? editingBookmark : null;
			startActivity(BookmarkSelectFolderActivity.createIntent(activity, editedFolder, new BookmarkSelectFolderActivity.FolderListener() {
				@Override
				public void onFolderSelected(Bookmark bookmark) {
					try {
						// the root entry is not saved and has no id: it stands for parent 0
						parentId = bookmark.getId() != null ? bookmark.getId() : 0;
						folderText.setText(bookmark.getName());

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}));
		}

	}

	private void bindClearButton(final EditText edit, final ImageView clearButton) {
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while its field has text.
				if (TextUtils.isEmpty(String.valueOf(s))) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the field fires onTextChanged, which hides this button.
				edit.setText("");
			}
		});

	}

}
