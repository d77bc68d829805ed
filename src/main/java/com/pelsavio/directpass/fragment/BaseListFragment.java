/*
 * Base for the password and secure-note list screens. It loads shared string arrays and builds the
 * sort popup in init, and it starts a background HandlerThread whose handler runs the settings
 * network tasks. It also registers on EventBus. setUpView binds the views that the show and enable
 * helpers later toggle, several of them through runOnUiThread. A sort choice is saved to
 * preferences, applied through the subclass's sortBy, and followed by a posted SettingsTask.
 * onEvent copies the local sort values into received settings and posts an EditSettingsTask. init
 * must run before showPopup or onEvent, because it creates mPopup, mPopupSortArray and mHandler;
 * onDestroy unregisters and stops the thread.
 */
package com.pelsavio.directpass.fragment;

import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.EditSettingsTask;
import com.pelsavio.directpass.RetrofitTask.SettingsTask;
import com.pelsavio.directpass.ViewModel.AlertHistoryViewModel;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.fragment.passcard.PopupSortListAdapter;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.BaseUIHandler;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.PopupSortState;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.repository.darkwebmonitor.AlertHistoryRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorDataRepository;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.views.CustomEditText;
import com.pelsavio.directpass.views.WrapLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseListFragment extends BaseFragment {

	/**
	 * Preference string saved for a name sort of passwords. Notes use SORT_NOTE_BY_A_Z instead,
	 * which is a different string.
	 */
	public static final String SORT_PASSWORD_BY_A_Z = "A-Z";
	/**
	 * Codes passed to sortBy for notes. They overlap the password codes below (both use 0 for
	 * name), so each subclass's sortBy reads them in its own list's sense.
	 */
	public static final int SECURE_NOTE_SORT_BY_NAME = 0;
	public static final int SECURE_NOTE_SORT_BY_MODIFIED_TIME = 1;

	public static final String SORT_BY_DEFAULT = "default";
	public static final String SORT_BY_RECENTLY = "Recently";
	public static final String SORT_NOTE_BY_A_Z = "A2Z";

	public static final int PASSWORD_SORT_BY_NAME = 0;
	public static final int PASSWORD_SORT_BY_RECENTLY_USED = 1;
	public static final int PASSWORD_SORT_BY_DEFAULT = 2;
	static final Logger Log = LoggerFactory.getLogger(BaseListFragment.class);
	/**
	 * Static, so every list screen shares the same last search text and it outlives a recreated
	 * fragment; clearSearchText empties it.
	 */
	protected static String sLastSearchText = "";
	/**
	 * Static and shared across list screens; init forces it to false when the alert feature is
	 * off.
	 */
	protected static boolean mHasNewAlerts = false;
	protected RelativeLayout mFolderLayout;
	protected RelativeLayout mBackgroundImage;
	protected String[] mCategoryTitle;
	protected String[] mCategoryEmptyPageTitle;
	protected String[] mCategoryEmptyPageSingularTitle;
	protected TypedArray mInitialDrawableId;
	protected TextView mActionBarTitle;
	protected RecyclerView mRecyclerView;
	protected RelativeLayout mSearchBarLayout;
	protected TextView mInitialText;
	protected Button mLearnMoreButton;
	protected TextView mResultText;
	protected CustomEditText mSearchText;
	protected SwipeRefreshLayout mRefreshDataLayout;
	protected ImageView mInitialImage;
	protected ImageView mFolderImage;
	protected ImageButton mSortButton;
	protected ImageButton mAddNoteButton;
	protected ImageButton mCloseSearchButton;
	protected ImageButton mAlertHistoryButton;
	protected ImageButton mBackButton;

	protected int mCurrentRotationMode = 1;
	/**
	 * Starting sort modes. The popup only ever sets the name or recently-used codes, so
	 * PASSWORD_SORT_BY_DEFAULT is reached only through this initial value or subclass code.
	 */
	protected int mCurrentNoteSortBy = SECURE_NOTE_SORT_BY_MODIFIED_TIME;
	protected int mCurrentPasswordSortBy = PASSWORD_SORT_BY_DEFAULT;

	protected BaseUIHandler mHandler;
	protected HandlerThread mThread;
	protected boolean mSearchFocus = false;
	protected ListPopupWindow mPopup;
	protected String[] mPopupPasswordSortText;
	protected String[] mPopupSecureNoteSortText;
	/**
	 * Rows of the sort popup, keyed by position. popupUpdateChanged reads it with get(loop index)
	 * and get(position), so keys must run 0..size-1, and subclasses must fill it before showPopup.
	 */
	protected SparseArray<PopupSortState> mPopupSortArray;
	/**
	 * Rebuilt on every showPopup, so popupUpdateChanged works only after the popup has been opened
	 * once.
	 */
	private PopupSortListAdapter mPopupSortListAdapter;
	private boolean mIsSortByName = false;
	protected AlertHistoryViewModel mAlertViewModel;

	/**
	 * Called from the popup with PASSWORD_SORT_BY_NAME/RECENTLY_USED for passwords or
	 * SECURE_NOTE_SORT_BY_NAME/MODIFIED_TIME for notes; subclasses reorder their list here.
	 */
	public abstract void sortBy(int type);

	@Override
	public boolean setUpEnterAnimation() {
		return false;
	}

	@Override
	public boolean setUpExitAnimation() {
		return false;
	}

	@Override
	public void setContentDescription() {
		// Ids the automation tooling uses to find these views; the same strings serve both
		// password and note lists.
		Automation.setContentDescription(mAlertHistoryButton, "btn_Passcards_list_Alert_Bell");
		Automation.setContentDescription(mSearchText, "input_Passcards_list_Search");
		Automation.setContentDescription(mActionBarTitle, "txt_Passcards_list_Folder_Title");
		Automation.setContentDescription(mSortButton, "btn_Passcards_list_Sort");
		Automation.setContentDescription(mAddNoteButton, "btn_Passcards_list_Add_Button");
		Automation.setContentDescription(mCloseSearchButton, "image_search_close");
	}

	protected void clearSearchText() {
		Log.debug("");
		// Because the field is static, this clears the remembered search for every list screen,
		// not just this one.
		sLastSearchText = "";
	}

	@Override
	public void init() {
		// The category and sort arrays are kept in fields for subclasses to read;
		// mInitialDrawableId is an obtained TypedArray of category empty-state icons.
		mCategoryTitle = getResources().getStringArray(R.array.note_category_text);
		mCategoryEmptyPageTitle = getResources()
				.getStringArray(R.array.note_category_l_s_text);
		mCategoryEmptyPageSingularTitle = getResources()
				.getStringArray(R.array.note_category_l_text);
		mPopupPasswordSortText = getResources()
				.getStringArray(R.array.password_list_sort_list);
		mPopupSecureNoteSortText = getResources().getStringArray(R.array.secure_note_sort_list);
		mInitialDrawableId = getResources()
				.obtainTypedArray(R.array.note_category_empty_icon);
		// Created once per init; showPopup reconfigures width, anchor and adapter on each opening.
		mPopup = new ListPopupWindow(getActivity());
		mPopupSortArray = new SparseArray<>();
		// Indeterminate loading dialog kept in the base-class field mDialog.
		mDialog = new ProgressDialog(mActivity);
		mDialog.setIndeterminate(true);
		mDialog.setMessage(mActivity.getString(R.string.login_loading_message));
		// A view made again (back from the back stack) runs init again: the earlier thread ends.
		if (mThread != null) {
			mThread.quitSafely();
		}
		mThread = new HandlerThread("Base-List-Thread");
		mThread.start();
		// The handler runs on the new thread's looper, so Runnables posted to it (the settings
		// tasks) start off the main thread.
		mHandler = new BaseUIHandler(mThread.getLooper(), getContext());
		// onEvent (1370: the sort order back to the server) hears the bus while the list lives.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Reset first so that, with the alert feature off, subclasses see null rather than a view
		// model left from an earlier init.
		mAlertViewModel = null;
		if (DWMHelper.showAlertFeature) {
			// Scoped to the activity, so every fragment of the same activity gets the same view
			// model instance.
			mAlertViewModel = new ViewModelProvider(requireActivity())
					.get(AlertHistoryViewModel.class);
			mAlertViewModel
					.setAlertHistoryRepository(AlertHistoryRepository.getInstance(getActivity()));
			// The monitor repository is attached only when both the alert and monitor features are
			// on.
			if (DWMHelper.showMonitorFeature) {
				mAlertViewModel.setMonitorRepository(MonitorDataRepository.getInstance(getActivity()));
			}
		} else {
			mHasNewAlerts = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the isRegistered guard in init; unregistering here stops onEvent after the
		// fragment is destroyed.
		EventBus.getDefault().unregister(this);
		// Closes an open popup so it does not outlive its anchor view.
		dismissPopup();
		if (mThread != null) {
			// quitSafely lets messages already due run, so a settings task posted just before
			// destroy can still start, while later ones are dropped.
			mThread.quitSafely();
		}
	}

	protected void dismissPopup() {
		// mPopup is null until init has run, hence the null check.
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}

	protected void enableFolderUI(final boolean enable) {
		Log.debug("enable: " + enable);
		// Views may be touched only on the UI thread; this lets callers on the background handler
		// thread use it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFolderImage.setVisibility(enable ? View.VISIBLE : View.GONE);
				mFolderLayout.setClickable(enable);
			}
		});
	}

	protected void enableGlobalUI(boolean enabled) {
		mSearchText.setEnabled(enabled);
		// Dimmed to 30% alpha when disabled, matching enableUI.
		mSearchBarLayout.setAlpha(enabled ? 1.0f : 0.3f);
	}

	protected void enableUI(boolean enabled) {
		Log.debug("enable: " + enabled);
		mSearchText.setEnabled(enabled);
		mSearchBarLayout.setAlpha(enabled ? 1.0f : 0.3f);
		// In local mode the sort button is left in whatever state it already has.
		if (!AccountStatusHelper.isLocalMode(mActivity)) {
			mSortButton.setEnabled(enabled);
			mSortButton.setAlpha(enabled ? 1.0f : 0.3f);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RetrofitHttpEvent event) {
		Log.debug(
				getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(
						event.what) + " " + "desc: " + event.description);
		switch (event.what) {
			// Push the local sort preferences back with the received settings
			case 1370: {
				// The cast assumes this event always carries a SettingsBean; anything else would
				// throw ClassCastException.
				final UserDataResponse.DataBean.SettingsBean settings =
						(UserDataResponse.DataBean.SettingsBean) event.obj;
				// Local password and note sort preferences overwrite whatever the server sent
				// before the settings are sent back.
				settings.setSorting(AccountStatusHelper.getPasswordSortFromSettings(getActivity()));
				settings.setNote_sorting(
						AccountStatusHelper.getSecureNoteSortByFromSettings(getActivity()));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						new EditSettingsTask(getActivity(), false, EnvProperty.CI_SESSION,
								settings).executeAsync();
					}
				});
				break;
			}
		}
	}

	protected void popupUpdateChanged(int position) {
		// Clears every row, then marks the clicked one. For example, with two rows and a click on
		// position 1, row 0 becomes unselected and row 1 selected.
		for (int index = 0; index < mPopupSortArray.size(); index++) {
			mPopupSortArray.get(index).selected = false;
		}
		mPopupSortArray.get(position).selected = true;
		mPopupSortListAdapter.replaceData(mPopupSortArray);
	}

	protected void showPopup(final View anchor, final boolean isNote) {
		// Ignored while already showing or before init, so repeated taps do not stack popups.
		if (mPopup != null && !mPopup.isShowing()) {
			mPopup.setWidth(getResources().getDisplayMetrics().widthPixels);
			mPopup.setModal(true);
			mPopup.setAnchorView(anchor);
			// A fresh adapter over the same array, so the selected marks persist from one opening
			// to the next.
			mPopupSortListAdapter = new PopupSortListAdapter(mPopupSortArray);
			mPopup.setAdapter(mPopupSortListAdapter);
			mPopup.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
												long id) {
							popupUpdateChanged(position);
							// Only row 0 means name. For example, position 1 gives false, which
							// saves "Recently" and calls sortBy(PASSWORD_SORT_BY_RECENTLY_USED)
							// for passwords or SECURE_NOTE_SORT_BY_MODIFIED_TIME for notes.
							mIsSortByName = !(position > 0);
							if (!isNote) {
								GlobalTracker
										.getInstance(getActivity())
										.sendEvent("CAT_AndroidPasswordUtilization",
												"act_sort",
												!mIsSortByName ? "RecentlyUsed" : "Name");
								tc("passcard_list", "sort_passcard");
								// The same string is saved both as the password sort preference
								// and as the trial sort setting.
								AccountStatusHelper.setPasswordSortBy(getActivity(),
										mIsSortByName ? SORT_PASSWORD_BY_A_Z : SORT_BY_RECENTLY);
								AccountStatusHelper.setTrialPasswordSorting(getActivity(),
										mIsSortByName ? SORT_PASSWORD_BY_A_Z : SORT_BY_RECENTLY);
								sortBy(mIsSortByName ? PASSWORD_SORT_BY_NAME : PASSWORD_SORT_BY_RECENTLY_USED);
							} else {
								GlobalTracker
										.getInstance(getActivity())
										.sendEvent("CAT_AndroidSecureNoteUtilization",
												"act_sort",
												!mIsSortByName ? "RecentlyUsed" : "Name");
								AccountStatusHelper
										.setSecureNoteSortByFromSettings(getActivity(),
												mIsSortByName ? SORT_NOTE_BY_A_Z :
														SORT_BY_RECENTLY);
								sortBy(mIsSortByName ? SECURE_NOTE_SORT_BY_NAME : SECURE_NOTE_SORT_BY_MODIFIED_TIME);
							}

							// Each sort change triggers a settings request on the background
							// thread. When a settings object arrives as event 1370, onEvent copies
							// these saved local sort values into it.
							mHandler.post(
									new Runnable() {
										@Override
										public void run() {
											new SettingsTask(false, getActivity(),
													false, EnvProperty.CI_SESSION).executeAsync();
										}
									});

							mPopup.dismiss();
						}
					});
			mPopup.show();
		}
	}

	/**
	 * show true is the empty state: the sort button and search bar are hidden, the initial image
	 * and text are shown, and the list background becomes transparent.
	 */
	protected void showInitialBackground(final boolean show) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						mSortButton.setVisibility(show ? View.GONE : View.VISIBLE);
						mSearchBarLayout.setVisibility(show ? View.GONE : View.VISIBLE);
						mInitialImage.setVisibility(show ? View.VISIBLE : View.GONE);
						mInitialText.setVisibility(show ? View.VISIBLE : View.GONE);
						// Learn-more is toggled only in a JP locale; elsewhere it keeps its layout
						// visibility.
						if (mLearnMoreButton != null && CommonUtils
								.isJPLocale(getActivity())) {
							mLearnMoreButton.setVisibility(show ? View.VISIBLE : View.GONE);
						}
						// The null check is needed because enableListBackgroundColor itself
						// dereferences mRecyclerView without one.
						if (mRecyclerView != null) {
							enableListBackgroundColor(!show);
						}
					}
				});
	}

	protected void showResultHint(String keyword, boolean isNote) {
		// An empty keyword hides the hint and sets a white list background. A non-empty keyword
		// such as bank shows 「 bank 」 followed by the no-result string and makes the list
		// transparent.
		boolean enable = TextUtils.isEmpty(keyword);
		if (!enable) {
			mResultText.setText("「 " + keyword + " 」" + (!isNote ?
					getString(R.string.password_list_search_no_result) :
					getString(
							R.string.secure_note_search_no_result)));
			mResultText.setVisibility(View.VISIBLE);
		} else {
			mResultText.setVisibility(View.GONE);
		}
		enableListBackgroundColor(enable);
	}

	protected void enableListBackgroundColor(boolean enable) {
		mRecyclerView.setBackgroundColor(enable ? Color.WHITE : Color.TRANSPARENT);
	}

	protected void showSearchBar(final boolean show) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						mSearchBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
						// Always passes false, so the search field is disabled and dimmed whether
						// the bar is being shown or hidden.
						enableGlobalUI(false);
					}
				});
	}

	@Override
	public int setUpLayout() {
		return 0;
	}

	@Override
	public void setUpAdapter() {
		LinearLayoutManager layoutManager = new WrapLinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		if (mRecyclerView != null) {
			mRecyclerView.setLayoutManager(layoutManager);
			// Tells RecyclerView that adapter content changes do not change its own size, which
			// lets it skip relayout of the view itself.
			mRecyclerView.setHasFixedSize(true);
		}
	}

	@Override
	public void setUpEvent() {

	}

	@Override
	public void setUpView(View view) {

		// enableUI and enableGlobalUI use mSearchText, mSearchBarLayout and mSortButton without
		// null checks, so those views must be found here.
		mProgressBar = $(R.id.marker_progress);
		showProgressBar();
		mRefreshDataLayout = $(R.id.refresh_layout);
		mFolderLayout = $(R.id.folder_layout);
		mSearchBarLayout = $(R.id.search_bar_layout);
		mInitialImage = $(R.id.image_initial);
		mFolderImage = $(R.id.image_dropdown_folder);
		mInitialText = $(R.id.text_initial);
		mLearnMoreButton = $(R.id.btn_learn_more);
		mResultText = $(R.id.text_result);
		mBackButton = $(R.id.btn_back);
		mSearchText = $(R.id.edit_search);
		mCloseSearchButton = $(R.id.image_search_close);
		mActionBarTitle = $(R.id.action_bar_title);
		mSortButton = $(R.id.btn_sort);
		mAddNoteButton = $(R.id.btn_add);
		mAlertHistoryButton = $(R.id.btn_alert_history);
		mRecyclerView = $(R.id.list);
		if (mAddNoteButton != null) {
			mAddNoteButton.setVisibility(View.VISIBLE);
			// An expired trial leaves the add button visible but grayed out.
			if (mIsTrialExpired) {
				grayOut(mAddNoteButton);
			}
		}
		if (mRefreshDataLayout != null) {
			mRefreshDataLayout.setColorSchemeColors(getColor(R.color.blue_line));
		}
		if (mAlertHistoryButton != null) {
			// Only a HIDE status hides the button; any other status leaves its layout visibility
			// unchanged.
			if (DWMUtils.getInstance(getActivity())
					.getFeatureStatus(DWMUtils.Feature.ALERT_HISTORY)
					== DWMUtils.FeatureStatus.HIDE) {
				mAlertHistoryButton.setVisibility(View.GONE);
			}
		}
	}
}
