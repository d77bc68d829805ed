/*
 * Keeps two lists. mPasscards holds every fetched passcard, decrypted and in sort order, and only
 * loadPasscards() refills it. mShown is rebuilt from it by showPasscards() after each fetch, sort
 * or keystroke, and it is the only list the adapter reads. setUpEvent() wires the popup, search
 * and refresh controls before it starts the first fetch.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.BaseListFragment;
import com.pelsavio.directpass.fragment.SharePassword.SharePasswordFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.model.PopupSortState;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.PasscardBean;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The account's passcards, fetched by PasswordHelper and decrypted under the vault key, with the
 * base's search bar and sort popup (by name or recently used; LastUsed sorts as text, newest
 * first). Tapping a passcard opens the share page for it in R.id.main_view.
 */
public class PasswordListFragment extends BaseListFragment {
    /** The passcards of the last fetch, decrypted, in the chosen order. */
    private final List<PasscardBean> mPasscards = new ArrayList<>();
    /** Those of them the search text matches. */
    private final List<PasscardBean> mShown = new ArrayList<>();

    @Override
    public int setUpLayout() {
        return R.layout.fragment_password_list;
    }

    @Override
    public void setUpAdapter() {
        super.setUpAdapter();
        // Each row uses the platform two-line item, with the display name above the decrypted
        // account. The click listener captures the passcard bound at that moment, so a tap shares
        // that row's passcard.
        mRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                PasscardBean passcard = mShown.get(position);
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(passcard.getDisplayName());
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(passcard.getAccount());
                holder.itemView.setOnClickListener(v -> share(passcard));
            }

            @Override
            public int getItemCount() {
                return mShown.size();
            }
        });
    }

    @Override
    public void setUpEvent() {
        String sort = AccountStatusHelper.getPasswordSortFromSettings(mActivity);
        // Maps the saved setting to a sort number; an absent or unknown setting gives the default,
        // which sortBy() leaves in fetch order.
        mCurrentPasswordSortBy = SORT_PASSWORD_BY_A_Z.equals(sort) ? PASSWORD_SORT_BY_NAME
                : SORT_BY_RECENTLY.equals(sort) ? PASSWORD_SORT_BY_RECENTLY_USED : PASSWORD_SORT_BY_DEFAULT;
        for (int index = 0; index < mPopupPasswordSortText.length; index++) {
            PopupSortState state = new PopupSortState();
            state.text = mPopupPasswordSortText[index];
            // The popup entry whose index equals the current sort number is marked, so
            // mPopupPasswordSortText must list its entries in the order of the sort numbers.
            state.selected = index == mCurrentPasswordSortBy;
            mPopupSortArray.put(index, state);
        }
        mSortButton.setOnClickListener(v -> showPopup(v, false));
        // Runs before the watcher is added, so any text change it makes does not reach
        // showPasscards().
        clearSearchText();
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke re-filters the passcards already held; nothing is fetched again.
                sLastSearchText = s.toString();
                showPasscards();
            }
        });
        // Setting "" goes through the watcher above, so the full list comes back.
        mCloseSearchButton.setOnClickListener(v -> mSearchText.setText(""));
        mRefreshDataLayout.setOnRefreshListener(this::loadPasscards);
        loadPasscards();
    }

    private void loadPasscards() {
        PasswordHelper helper = PasswordHelper.getInstance(mActivity);
        helper.doSyncPasswords(() -> {
            mPasscards.clear();
            // The helper's JSON is parsed anew on each sync and the old list is cleared first, so
            // a refresh replaces the passcards rather than adding duplicates.
            for (PasscardBean passcard : new Gson().fromJson(helper.passwords.toString(), PasscardBean[].class)) {
                passcard.setAccount(CommonUtils.decryptString(mActivity, passcard.getAccount()));
                passcard.getFields().setEncrypted(CommonUtils.decryptString(mActivity, passcard.getFields().getEncrypted()));
                mPasscards.add(passcard);
            }
            mProgressBar.setVisibility(View.GONE);
            mRefreshDataLayout.setRefreshing(false);
            sortBy(mCurrentPasswordSortBy);
        });
    }

    @Override
    public void sortBy(int type) {
        mCurrentPasswordSortBy = type;
        if (type == PASSWORD_SORT_BY_NAME) {
            mPasscards.sort(Comparator.comparing(PasscardBean::getDisplayName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
        } else if (type == PASSWORD_SORT_BY_RECENTLY_USED) {
            // LastUsed is compared as text in reverse, so "20" comes before "19" and passcards
            // with no value go last. List.sort is stable, so equal values keep their earlier
            // order.
            mPasscards.sort(Comparator.comparing(PasscardBean::getLastUsed, Comparator.nullsLast(Comparator.reverseOrder())));
        }
        showPasscards();
    }

    /** Shows the passcards whose name, account or site holds the search text. */
    private void showPasscards() {
        mShown.clear();
        // An empty search text is contained in every string, so it shows all passcards.
        String keyword = sLastSearchText.toLowerCase(Locale.ROOT);
        for (PasscardBean passcard : mPasscards) {
            // The fields are joined with line breaks, so a keyword without a line break matches
            // only within one field, never across the end of the account and the start of the
            // site.
            if ((passcard.getDisplayName() + "\n" + passcard.getAccount() + "\n" + passcard.getLocation())
                    .toLowerCase(Locale.ROOT).contains(keyword)) {
                mShown.add(passcard);
            }
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
        // The empty-vault background depends on all passcards, not the filtered ones. The hint
        // gets the search text only when nothing matched: "bank" matching none of three passcards
        // shows the hint for "bank" with the background off.
        showInitialBackground(mPasscards.isEmpty());
        showResultHint(mShown.isEmpty() ? sLastSearchText : "", false);
    }

    private void share(PasscardBean passcard) {
        PasswordItem item = new PasswordItem(passcard.getAccount(), passcard.getLocation(),
                passcard.getFields().getEncrypted(), null, null, null, null);
        // add() keeps the list under the share page, and the back stack entry lets Back return
        // here. The item carries the decrypted account, the site and the decrypted secret, with
        // the other slots and the style left null.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.main_view, new SharePasswordFragment(item)).addToBackStack(null).commit();
    }
}
