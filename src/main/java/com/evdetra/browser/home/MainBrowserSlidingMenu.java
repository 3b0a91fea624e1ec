/*
 * Builds a two-page menu that slides up over the browser home screen and sends each button tap to
 * the host activity, the current tab or a new screen. The layout is inflated once in the
 * constructor, and the carousel builds its two pages through a ViewListener, which fills the
 * button fields and makes this class their click listener. show() animates the panel in and then
 * posts updateMenuTask, which sets icons, labels and enabled states from the current tab, the
 * activity's full-screen and incognito flags and the night-mode theme. A tap on the backdrop only
 * hides the menu; any other tap goes through runAfterHide, so its action starts after the closing
 * animation.
 */
package com.evdetra.browser.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.AppConstants;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.animation.BookmarkAnimationView;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.core.base.KRelateLayout;
import com.evdetra.browser.custom.view.CustomToast;
import com.evdetra.browser.app.controller.FindActionListener;
import com.evdetra.browser.home.bookmark.BookmarkActivity;
import com.evdetra.browser.home.download.DownloadActivity;
import com.evdetra.browser.home.history.HistoryActivity;
import com.evdetra.browser.home.setting.SettingActivity;
import com.evdetra.browser.home.setting.SettingTranslateActivity;
import com.evdetra.browser.model.SearchEngine;
import com.evdetra.browser.sugar_model.Bookmark;
import com.evdetra.browser.util.AnimationHelper;
import com.evdetra.browser.util.AnimationHelper.AnimationDirection;
import com.evdetra.browser.util.DensityUtils;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

/**
 * The view is its own click listener for the backdrop and for every button on both carousel pages,
 * and tells them apart by view id in onClick.
 */
public class MainBrowserSlidingMenu extends KRelateLayout implements View.OnClickListener {
	/**
	 * Backdrop behind the panel; a tap on it hides the menu.
	 */
	protected View slidingMenu;
	/**
	 * Panel that slides in and out, separately from the fade of the whole view.
	 */
	protected RelativeLayout container;
	protected CarouselView carousel;

	/**
	 * These stay null until the carousel inflates the page that holds them: page 0 fills quit
	 * through history, page 1 fills setting through invite.
	 */
	TextView inviteButton;
	TextView aboutButton;
	TextView translateButton;
	TextView desktopButton;
	TextView fullScreenButton;
	TextView nightModeButton;
	TextView feedbackButton;
	TextView settingButton;
	TextView quitButton;
	TextView findButton;
	TextView shareButton;
	TextView addBookmarkButton;
	TextView incognitoButton;
	TextView downloadsButton;
	TextView bookmarksButton;
	TextView historyButton;

	/**
	 * Only the XML-inflation constructor exists, so the menu is created from a layout file.
	 */
	public MainBrowserSlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	private void initLayout(Context context) {
		// Passing this as the root attaches the inflated children directly to this layout.
		View v = inflate(context, R.layout.widget_slide_bar, this);
		bindViews(v);
	}
	/**
	 * True selects the white drawable set; applyTheme sets it from its isLight argument.
	 */
	boolean useWhiteIcons;

	@Override
	public void applyTheme(boolean isLight) {
		useWhiteIcons = isLight;
		updateIcons();
	}

	private void bindViews(View v) {
		// An exception during lookup is printed and swallowed, leaving every field after the
		// failing line unset.
		try {
			carousel = (CarouselView) v.findViewById(R.id.carouselView);
			carousel.setIndicatorMarginVertical(DensityUtils.dpToPx(20));
			carousel.setIndicatorGravity(Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);
			carousel.setIndicatorMarginHorizontal(DensityUtils.dpToPx(16));
			carousel.setViewListener(new ViewListener() {

				@Override
				public View setViewForPosition(int position) {
					View customView;
					if (position == 0) {
						customView = LayoutInflater.from(getContext()).inflate(R.layout.widget_slide_bar_1, null);
						quitButton = (TextView) customView.findViewById(R.id.buttonQuit);
						findButton = (TextView) customView.findViewById(R.id.buttonFind);
						shareButton = (TextView) customView.findViewById(R.id.buttonShare);
						addBookmarkButton = (TextView) customView.findViewById(R.id.buttonAddBookmark);
						incognitoButton = (TextView) customView.findViewById(R.id.buttonIncognito);
						downloadsButton = (TextView) customView.findViewById(R.id.buttonDownloads);
						bookmarksButton = (TextView) customView.findViewById(R.id.buttonBookmarks);
						historyButton = (TextView) customView.findViewById(R.id.buttonHistory);

						quitButton.setOnClickListener(MainBrowserSlidingMenu.this);
						findButton.setOnClickListener(MainBrowserSlidingMenu.this);
						shareButton.setOnClickListener(MainBrowserSlidingMenu.this);
						addBookmarkButton.setOnClickListener(MainBrowserSlidingMenu.this);
						incognitoButton.setOnClickListener(MainBrowserSlidingMenu.this);
						downloadsButton.setOnClickListener(MainBrowserSlidingMenu.this);
						bookmarksButton.setOnClickListener(MainBrowserSlidingMenu.this);
						historyButton.setOnClickListener(MainBrowserSlidingMenu.this);
					} else {
						customView = LayoutInflater.from(getContext()).inflate(R.layout.widget_slide_bar_2, null);
						settingButton = (TextView) customView.findViewById(R.id.buttonSetting);
						feedbackButton = (TextView) customView.findViewById(R.id.buttonFeedback);
						nightModeButton = (TextView) customView.findViewById(R.id.buttonNightMode);
						fullScreenButton = (TextView) customView.findViewById(R.id.buttonFullScreen);
						desktopButton = (TextView) customView.findViewById(R.id.buttonDesktop);
						translateButton = (TextView) customView.findViewById(R.id.buttonTranslate);
						aboutButton = (TextView) customView.findViewById(R.id.buttonAboutUs);
						inviteButton = (TextView) customView.findViewById(R.id.buttonInvite);
						settingButton.setOnClickListener(MainBrowserSlidingMenu.this);
						feedbackButton.setOnClickListener(MainBrowserSlidingMenu.this);
						nightModeButton.setOnClickListener(MainBrowserSlidingMenu.this);
						fullScreenButton.setOnClickListener(MainBrowserSlidingMenu.this);
						desktopButton.setOnClickListener(MainBrowserSlidingMenu.this);
						translateButton.setOnClickListener(MainBrowserSlidingMenu.this);
						aboutButton.setOnClickListener(MainBrowserSlidingMenu.this);
						inviteButton.setOnClickListener(MainBrowserSlidingMenu.this);
					}
					return customView;
				}
			});
			// Two pages, matching the listener's branches: position 0 is the first page and
			// position 1 the second.
			carousel.setPageCount(2);
			container = (RelativeLayout) v.findViewById(R.id.container);
			slidingMenu = v.findViewById(R.id.slidingMenu);
			// Routes backdrop taps into onClick, which calls hide() for this id.
			slidingMenu.setOnClickListener(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The view becomes visible first so the panel animation has something to show; the animation
	 * itself runs 5 ms later, on a separate posted message.
	 */
	public void show() {
		setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AnimationHelper.animateIn(getContext(), container, AnimationDirection.TOPFAST);
				// The menu state is refreshed 160 ms after the entry animation starts, about 165
				// ms after show() is called.
				handler.postDelayed(updateMenuTask, 160);
			}
		}, 5);
	}

	/**
	 * Two steps: the panel slides out at once, and 200 ms later the whole view fades out.
	 */
	public void hide() {
		AnimationHelper.animateOut(getContext(), container, AnimationDirection.BOTTOMFAST);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AnimationHelper.animateOut(getContext(), MainBrowserSlidingMenu.this, AnimationDirection.FADE);
				// Rewinds to page 0, so the next show() opens on the first page.
				carousel.setCurrentItem(0);
			}
		}, 200);
	}

	/**
	 * Deferred menu action run by runAfterHide.
	 */
	interface PendingAction {
		void execute();
	}

	// Closes the menu first when it is showing, then runs the action
	public void runAfterHide(final PendingAction action) {
		if (isVisible()) {
			carousel.setCurrentItem(0);
			AnimationHelper.animateOut(getContext(), container, AnimationDirection.BOTTOMFAST);
			AnimationHelper.animateOut(getContext(), MainBrowserSlidingMenu.this, AnimationDirection.FADE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					action.execute();
				}
			}, 300);
		} else {
			action.execute();
		}
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.slidingMenu) {
			hide();
		} else {
			runAfterHide(new PendingAction() {

				@Override
				public void execute() {
					HomeActivity activity = (HomeActivity) getActivity();
					FindActionListener tab = getCurrentTab();
					switch (view.getId()) {
						case R.id.buttonQuit:
							activity.exitApp();
							break;
						case R.id.buttonFind:
							activity.showFindBar();
							break;
						case R.id.buttonShare:
							if (tab != null) {
								// String.replace swaps every occurrence of the default engine
								// string in the URL for the share replacement, and is skipped when
								// no default engine is set.
								String defaultEngine = SearchEngine.getDefault();
								String currUrl = tab.getUrl();
								if (defaultEngine != null) {
									currUrl = currUrl.replace(defaultEngine, AppConstants.SHARE_REPLACEMENT);
								}
								String title = tab.getTitle();
								shareLink(title, currUrl);
							}
							break;
						case R.id.buttonIncognito:
							activity.toggleIncognitoMode();
							break;
						case R.id.buttonBookmarks:
							getContext().startActivity(BookmarkActivity.createIntent(getContext(), 0l));
							break;
						case R.id.buttonDownloads:
							getContext().startActivity(new Intent(getContext(), DownloadActivity.class));
							break;
						case R.id.buttonHistory:
							getContext().startActivity(new Intent(getContext(), HistoryActivity.class));
							break;
						case R.id.buttonSetting:
							getContext().startActivity(new Intent(getContext(), SettingActivity.class));
							break;
						case R.id.buttonFeedback:
							// Multi-line text input; empty input is ignored, and anything else is
							// sent through sendFeedback.
							new MaterialDialog.Builder(getActivity())
									.title("Feedback")
									.content("Please write your feedback here")
									.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
									.input("Feedback content", "", new MaterialDialog.InputCallback() {
										@Override
										public void onInput(MaterialDialog materialDialog, CharSequence input) {
											if (!TextUtils.isEmpty(input)) {
												sendFeedback(String.valueOf(input));
											}
										}
									}).show();
							break;
						case R.id.buttonNightMode:
							activity.toggleNightMode();
							break;
						case R.id.buttonFullScreen:
							activity.toggleFullScreen();
							break;
						case R.id.buttonDesktop:
							if (tab != null) {
								// Reloading after the toggle makes the page load again under the
								// new mode.
								tab.toggleDesktopMode(getActivity());
								tab.reload();
							}
							break;
						case R.id.buttonTranslate:
							// Needs a tab to be enabled, though the intent uses only the activity.
							if (tab != null) {
								getContext().startActivity(SettingTranslateActivity.createIntent(activity));
							}
							break;
						case R.id.buttonAboutUs:
							showAboutDialog();
							break;
						case R.id.buttonInvite:
							inviteFriends();
							break;
						case R.id.buttonAddBookmark:
							if (tab == null) {
								break;
							}
							String currUrl = tab.getUrl();
							String title = tab.getTitle();
							// Add or remove is chosen from the label that updateMenuTask last set:
							// "Add bookmark" adds the page and plays the animation 400 ms later;
							// any other label removes the bookmark by URL and shows a toast.
							String text = addBookmarkButton.getText().toString();
							if (text.equals("Add bookmark")) {
								Bookmark.addItem(title, currUrl);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										showBookmarkAnimation();
									}
								}, 400);
							} else {
								Bookmark.removeItem(currUrl);
								CustomToast.show(getContext(), "Removed bookmark item");
							}
							break;
					}
				}

			});
		}
	}

	private void shareLink(String title, String url) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\nURL: " + url);
		getActivity().startActivity(Intent.createChooser(sendIntent, "Share link using"));
	}

	/**
	 * Holds the latest bookmark animation popup; its end listener dismisses whatever popup this
	 * field holds when it fires.
	 */
	private PopupWindow bookmarkPopup;

	/**
	 * Order matters: the full-screen popup is shown at the top-left of the activity's root view,
	 * then the screen capture is passed in when it is not null, then the animation starts.
	 * Exceptions from the capture or the animation are printed.
	 */
	private void showBookmarkAnimation() {
		final BookmarkAnimationView bookmarkAnim = new BookmarkAnimationView(getContext());
		bookmarkAnim.setBookMarkAnimationViewListener(new BookmarkAnimationView.BookmarkAnimationListener() {
			@Override
			public void onAnimationStart() {

			}

			@Override
			public void onAnimationEnd() {
				bookmarkPopup.dismiss();
			}
		});
		// An earlier popup still on screen is dismissed before the field is overwritten, since
		// afterwards nothing refers to it.
		if (bookmarkPopup != null && bookmarkPopup.isShowing()) {
			bookmarkPopup.dismiss();
		}
		bookmarkPopup = new PopupWindow(bookmarkAnim, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		bookmarkPopup.showAtLocation(getActivity().getWindow().getDecorView().getRootView(), Gravity.TOP | Gravity.LEFT, 0, 0);
		try {
			Bitmap bitmap = getActivity().captureScreen();
			if (bitmap != null) {
				bookmarkAnim.setupBookmarkImage(bitmap);
			}
			bookmarkAnim.startAnimation();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Casts the host activity to HomeActivity; the result is null when it reports no valid tab,
	 * and callers branch on that.
	 */
	private FindActionListener getCurrentTab() {
		return ((HomeActivity) getActivity()).getValidTab();
	}

	/**
	 * Repaints the theme-dependent static icons first, then the tab-dependent buttons. The block
	 * runs only after the first carousel page has bound addBookmarkButton.
	 */
	Runnable updateMenuTask = new Runnable() {
		@Override
		public void run() {
			updateIcons();

			if (addBookmarkButton != null) {
				FindActionListener currTab = getCurrentTab();

				// newIcon is reused as a scratch value for each button below.
				int newIcon = useWhiteIcons ? R.drawable.kui_menubar_add_bookmark_white : R.drawable.kui_menubar_add_bookmark;
				String newText = "Add bookmark";
				// No tab means a disabled button with the disabled icon, which ignores the theme;
				// the same pattern repeats for share, find, translate and desktop.
				if (currTab == null) {
					addBookmarkButton.setEnabled(false);
					newIcon = R.drawable.kui_menubar_add_bookmark_disabled;
				} else {
					addBookmarkButton.setEnabled(true);
					// A bookmarked URL gets the delete icon and the "Remove bookmark" label, and
					// onClick reads that label to choose removal.
					if (Bookmark.isContained(currTab.getUrl())) {
						newIcon = useWhiteIcons ? R.drawable.kui_menubar_delete_bookmark_white : R.drawable.kui_menubar_delete_bookmark;
						newText = "Remove bookmark";
					}
				}
				addBookmarkButton.setCompoundDrawablesWithIntrinsicBounds(0, newIcon, 0, 0);
				addBookmarkButton.setText(newText);

				if (currTab == null) {
					newIcon = R.drawable.kui_menubar_share_disabled;
					shareButton.setEnabled(false);
				} else {
					newIcon = useWhiteIcons ? R.drawable.kui_menubar_share_white : R.drawable.kui_menubar_share;
					shareButton.setEnabled(true);
				}
				shareButton.setCompoundDrawablesWithIntrinsicBounds(0, newIcon, 0, 0);

				if (currTab == null) {
					findButton.setEnabled(false);
					newIcon = R.drawable.kui_menubar_find_disabled;
				} else {
					findButton.setEnabled(true);
					newIcon = useWhiteIcons ? R.drawable.kui_menubar_find_white : R.drawable.kui_menubar_find;
				}
				findButton.setCompoundDrawablesWithIntrinsicBounds(0, newIcon, 0, 0);

				if (currTab == null) {
					translateButton.setEnabled(false);
					newIcon = R.drawable.kui_menubar_translate_disabled;
				} else {
					translateButton.setEnabled(true);
					newIcon = useWhiteIcons ? R.drawable.kui_menubar_translate_white : R.drawable.kui_menubar_translate;
				}
				translateButton.setCompoundDrawablesWithIntrinsicBounds(0, newIcon, 0, 0);

				String textDesktop = "Desktop mode";
				if (currTab == null) {
					desktopButton.setEnabled(false);
					newIcon = R.drawable.kui_menubar_desktop_disabled;
				} else {
					desktopButton.setEnabled(true);
					// The label offers the other mode: "Desktop mode" with the desktop icon while
					// in phone mode, "Phone mode" with the mobile icon while in desktop mode.
					if (!currTab.isDesktopMode()) {
						newIcon = useWhiteIcons ? R.drawable.kui_menubar_desktop_white : R.drawable.kui_menubar_desktop;
					} else {
						textDesktop = "Phone mode";
						newIcon = useWhiteIcons ? R.drawable.kui_menubar_mobile_white : R.drawable.kui_menubar_mobile;
					}
				}
				desktopButton.setCompoundDrawablesWithIntrinsicBounds(0, newIcon, 0, 0);
				desktopButton.setText(textDesktop);

				HomeActivity activity = (HomeActivity) getActivity();
				// In full screen the button shows the normal-screen icon, so the icon names the
				// state a tap switches to.
				if (activity.isFullScreen()) {
					newIcon = useWhiteIcons ? R.drawable.kui_menubar_normal_screen_white : R.drawable.kui_menubar_normal_screen;
				} else {
					newIcon = useWhiteIcons ? R.drawable.kui_menubar_full_screen_white : R.drawable.kui_menubar_full_screen;
				}
				fullScreenButton.setCompoundDrawablesWithIntrinsicBounds(0, newIcon, 0, 0);

				// The incognito-on icon is the same in both themes; only the off icon follows
				// useWhiteIcons.
				if (activity.isIncognito()) {
					newIcon = R.drawable.kui_menubar_incognito_on;
				} else {
					newIcon = useWhiteIcons ? R.drawable.kui_menubar_incognito_off_white : R.drawable.kui_menubar_incognito_off;
				}
				incognitoButton.setCompoundDrawablesWithIntrinsicBounds(0, newIcon, 0, 0);

				String textNightMode = "Night mode";
				// In night mode the white off icon is used whatever useWhiteIcons is, with the
				// label "Normal mode".
				if (ThemeConfig.CurrentTheme.isNightMode()) {
					newIcon = R.drawable.kui_menubar_night_mode_off_white;
					textNightMode = "Normal mode";
				} else {
					newIcon = useWhiteIcons ? R.drawable.kui_menubar_night_mode_on_white : R.drawable.kui_menubar_night_mode_on;
				}
				nightModeButton.setCompoundDrawablesWithIntrinsicBounds(0, newIcon, 0, 0);
				nightModeButton.setText(textNightMode);
			}
		}
	};

	/**
	 * Sets the page-indicator colours and the icons that do not depend on the tab. Nothing happens
	 * until the carousel is bound, and exceptions are printed and swallowed.
	 */
	void updateIcons() {
		try {
			if (carousel != null) {
				if (!useWhiteIcons) {
					carousel.setFillColor(Color.parseColor("#50000000"));
					carousel.setStrokeColor(Color.parseColor("#70000000"));
				} else {
					carousel.setFillColor(Color.parseColor("#50ffffff"));
					carousel.setStrokeColor(Color.parseColor("#70ffffff"));
				}

				inviteButton.setCompoundDrawablesWithIntrinsicBounds(0, useWhiteIcons ?
						R.drawable.kui_menubar_invite_white :
						R.drawable.kui_menubar_invite, 0, 0);
				aboutButton.setCompoundDrawablesWithIntrinsicBounds(0, useWhiteIcons ? R.drawable.kui_menubar_about_white : R.drawable.kui_menubar_about, 0, 0);
				feedbackButton.setCompoundDrawablesWithIntrinsicBounds(0, useWhiteIcons ? R.drawable.kui_menubar_feedback_white : R.drawable.kui_menubar_feedback, 0, 0);
				settingButton.setCompoundDrawablesWithIntrinsicBounds(0, useWhiteIcons ? R.drawable.kui_menubar_setting_white : R.drawable.kui_menubar_setting, 0, 0);
				quitButton.setCompoundDrawablesWithIntrinsicBounds(0, useWhiteIcons ? R.drawable.kui_menubar_quit_white : R.drawable.kui_menubar_quit, 0, 0);
				bookmarksButton.setCompoundDrawablesWithIntrinsicBounds(0, useWhiteIcons ? R.drawable.kui_menubar_bookmark_white : R.drawable.kui_menubar_bookmark, 0, 0);
				downloadsButton.setCompoundDrawablesWithIntrinsicBounds(0, useWhiteIcons ? R.drawable.kui_menubar_download_white : R.drawable.kui_menubar_download, 0, 0);
				historyButton.setCompoundDrawablesWithIntrinsicBounds(0, useWhiteIcons ? R.drawable.kui_menubar_history_white : R.drawable.kui_menubar_history, 0, 0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens an SMS composer through the mms-sms type, with an empty address and a body carrying a
	 * store details link.
	 */
	public void inviteFriends() {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setType("vnd.android-dir/mms-sms");
		it.putExtra("address", "");
		String appId;
		// If reading the channel throws, the link falls back to the package name constant.
		try {
			appId = BrowserApp.getAppState().getVersionInfo().getChannel();
		} catch (Exception ex) {
			appId = AppConstants.PACKAGE_NAME;
		}
		String gpUrl = "https://play.google.com/store/apps/details?id=" + appId;
		it.putExtra("sms_body", "Check out Leopard Browser for your phone. I want to join with you using this browser. Download it from " + gpUrl + ". Cheers.");
		try {
			// NEW_TASK is set on the intent, and a failure to start it, such as no app handling
			// it, is printed.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(it);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void showAboutDialog() {
		// The dialog background is grey in night mode and white otherwise.
		new MaterialDialog.Builder(getContext())
				.backgroundColorRes(ThemeConfig.CurrentTheme.isNightMode() ? R.color.material_grey_600 : R.color.white)
				.title("Leopard Browser")
				.content("Leopard Browser gives you a great browsing experience in a tiny package. It’s a lightweight browser especially useful to users of Android phones with lower specs and less storage space, but still packed with great features.\n" +
						"\n" +
						"Main Features \n" +
						"★ Tiny Size\n" +
						"★ Fast Browsing\n" +
						"★ Smart Downloading\n" +
						"★ Control Videos with Gestures\n" +
						"★ Incognito Browsing \n" +
						"★ Night Mode\n" +
						"★ More to Discover\n" +
						"★ Ads Block\n" +
						"\n" +
						"★ Tiny Size - Despite its small package, get a great browsing experience!\n" +
						"★ Fast Browsing - Faster browsing mode for time and data usage saving.\n" +
						"★ Smart Downloading - Supports multiple, background, and cloud downloading with auto reconnection.\n" +
						"★ Control Videos with Gestures - Gesture commands added to control video progress and adjust volume.\n" +
						"★ Incognito Browsing - Incognito browsing protects your privacy.\n" +
						"★ Night Mode - Switch to night mode to read more comfortably at night.\n" +
						"★ More to Discover - Cloud Download, QR Code, Free Disk, Save Page, Full Screen, Data Usage, Check Network etc.\n" +
						"★ Ads Block - Block annoying pop-ups and ads, enjoy clear and clean browsing.")
				.positiveText("OK")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					// The empty callback only closes the dialog through the OK button.
					@Override
					public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
					}
				}).show();
	}

	/**
	 * The feedback is prefixed with a "Version: " line from the version constant, then offered
	 * through a chooser with the feedback address, a CC list holding one empty string, and a fixed
	 * subject.
	 */
	private void sendFeedback(String feedback) {
		String to[] = {AppConstants.FEEDBACK_EMAIL};
		String cc[] = {""};
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String version = "Version: " + AppConstants.VERSION_NAME + "\n";
		feedback = version + feedback;
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
		emailIntent.putExtra(Intent.EXTRA_CC, cc);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on Leopard Browser");
		emailIntent.putExtra(Intent.EXTRA_TEXT, feedback);
		try {
			// If no activity can handle the chooser, the ActivityNotFoundException is ignored and
			// nothing is shown.
			getActivity().startActivity(Intent.createChooser(emailIntent, "Choose Email App"));
		} catch (android.content.ActivityNotFoundException exn) {
		}
	}
}
