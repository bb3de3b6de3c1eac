/*
 * Backs an ExpandableListView of account groups and their accounts, narrowed by a keyword query.
 * setAccounts stores one list in both allAccounts and filteredAccounts. setQuery rebuilds
 * filteredAccounts from copies of the groups that hold only the matching accounts. Every group and
 * child getter reads filteredAccounts alone. Row views are inflated once and then reused through
 * holders kept in their tags, and a tap on a child goes to the listener given by
 * setOnAccountClickListener.
 */
package app.account.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.model.AccountEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 種類一覧アダプタ
 */
public class AccountKindListAdapter extends BaseExpandableListAdapter {

    /**
     * Stored in a group row's tag when the row is inflated, so a recycled row reuses its looked-up
     * views instead of searching for them again.
     */
    public static class GroupHolder {
        public TextView titleView;
        public ImageView icon;
    }

    /**
     * Stored in a child row's tag for the same reuse as GroupHolder.
     */
    public static class ChildHolder {
        public TextView nameView;
    }

    /**
     * Receives the AccountEntry of the child row that was tapped.
     */
    public static interface OnAccountClickListener {
        /**
         * 種類がクリックされたときに呼び出される
         */
        void onAccountClick(AccountEntry account);
    }

    /**
     * 全アカウント
     */
    public List<AccountEntry.AccountGroup> allAccounts = Collections.<AccountEntry.AccountGroup>emptyList();

    /**
     * クエリで絞り込まれた表示中のアカウント
     */
    public List<AccountEntry.AccountGroup> filteredAccounts = allAccounts;

    /**
     * 現在のクエリ文字列
     */
    public String query = null;

    /**
     * 種類が選択されたときのリスナ
     */
    public OnAccountClickListener accountClickListener;

    /**
     * Scratch holders shared by all rows. Each get*View call overwrites them before use, so no row
     * state carries over between calls.
     */
    public ChildHolder childHolder;
    public GroupHolder groupHolder;

    public Context context;
    public LayoutInflater inflater;

    /**
     * The inflater is made once from the given context and reused for every group and child row.
     */
    public AccountKindListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null or empty query restores the full list by reference.
     */
    public void setQuery(String query) {
        this.query = query;
        if (query == null || query.length() == 0) {
            filteredAccounts = allAccounts;
            notifyDataSetChanged();
            return;
        }
        // The query is split on full-width spaces and on whitespace. Consecutive separators can
        // leave empty keywords; contains("") is always true, so those keywords filter nothing. A
        // query of spaces only therefore matches every account.
        final String[] keywords = TextUtils.split(query, Pattern.compile("[\u3000\\s]"));
        // A new list is built, so allAccounts and its groups are never modified by filtering.
        List<AccountEntry.AccountGroup> newFiltered = new ArrayList<AccountEntry.AccountGroup>();
        // Every group is kept even when none of its accounts match. Group positions stay the same,
        // and such groups simply have zero children.
        for (AccountEntry.AccountGroup group : allAccounts) {
            // Each copy shares only the group's name and gets its own account list, which holds
            // the matches.
            AccountEntry.AccountGroup newGroup = new AccountEntry.AccountGroup();
            newFiltered.add(newGroup);
            newGroup.name = group.name;
            newGroup.accounts = new ArrayList<AccountEntry>();
            // This label lets the keyword loop go straight to the next account as soon as one
            // keyword fails.
            accountloop:
            for (AccountEntry account : group.accounts) {
                // All keywords must match. Each keyword matches if it occurs in the lower-cased
                // name or in the furigana, which is compared as it is. For example, "bank card"
                // matches "My Bank Card". Both name and furigana must be non-null.
                for (String keyword : keywords) {
                    // Example: the keywords "Bank" and "Card" become "bank" and "card". "Bank
                    // Loan" fails on "card" and is skipped, unless its furigana contains "card".
                    keyword = keyword.toLowerCase();
                    if (!account.name.toLowerCase().contains(keyword) && !account.furigana.contains(keyword)) {
                        continue accountloop;
                    }
                }
                // This line runs only when every keyword matched, and accounts keep their original
                // order within the group.
                newGroup.accounts.add(account);
            }

        }
        // The finished list replaces the old one in a single assignment, so the getters never read
        // a half-built list.
        filteredAccounts = newFiltered;
        notifyDataSetChanged();
    }

    /**
     * 表示する一覧を内部でコピーせずに直接参照する
     *
     * @param data
     */
    public void setAccounts(List<AccountEntry.AccountGroup> data) {
        // Both lists now point at data, so any stored query is not applied until setQuery runs
        // again.
        this.filteredAccounts = data;
        // Both fields refer to the same list object, so a later empty query falls back to exactly
        // this list.
        this.allAccounts = data;
        notifyDataSetChanged();
    }


    public void setOnAccountClickListener(OnAccountClickListener accountClickListener) {
        this.accountClickListener = accountClickListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions index filteredAccounts, so they must come from the list view's current,
        // filtered state.
        return filteredAccounts.get(groupPosition).accounts.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the currently filtered list.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.layout_accounts2_child, viewGroup, false);
            childHolder = new ChildHolder();
            childHolder.nameView = (TextView) view.findViewById(R.id.text_title);
            view.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) view.getTag();
        }

        final AccountEntry account = (AccountEntry) getChild(groupPosition, childPosition);
        childHolder.nameView.setText(account.name);
        // The listener is replaced on every bind, so a recycled view reports the account it shows
        // now. accountClickListener must be set before any child can be tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountClickListener.onAccountClick(account);
            }
        });
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no matching accounts reports zero and shows as an empty header.
        return filteredAccounts.get(groupPosition).accounts.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return filteredAccounts.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The count is the same with or without a query, because setQuery keeps every group.
        return filteredAccounts.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions. They stay stable under filtering because groups never move or
        // disappear.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_accounts2_group, parent, false);
            groupHolder = new GroupHolder();
            groupHolder.icon = (ImageView) convertView.findViewById(R.id.image_status);
            groupHolder.titleView = (TextView) convertView.findViewById(R.id.text_title);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        AccountEntry.AccountGroup group = (AccountEntry.AccountGroup) getGroup(groupPosition);
        groupHolder.titleView.setText(group.name);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids rest on positions: group positions never shift, and child ids are positions
        // within the filtered group.
        return true;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        // Children are not selectable; taps are handled by the listener set in getChildView.
        return false;
    }

}
