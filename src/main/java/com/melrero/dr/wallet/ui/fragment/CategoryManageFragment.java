/*
 * Lists the expense or income categories, picked by the is_expense argument, and lets the user add
 * and reorder them. onCreateView builds the adapter from Category.findAllSortedForManage and keeps
 * it in a field. The add button opens NewCategoryDialog, whose save callback adds the new category
 * to that same adapter. onPause writes each category's list position back as its sort value and
 * posts CategoryChangedEvent once if any value changed.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.CategoryEditAdapter;

import callback.CategoryCallback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.TooltipUtil;

import com.nhaarman.supertooltips.ToolTipView;

import events.CategoryChangedEvent;

import de.greenrobot.event.EventBus;

import app.dialog.NewCategoryDialog;

/**
 * カテゴリ編集画面のMainタブフラグメント。
 * 支出・収入それぞれ一覧を表し、ここからカテゴリ編集が可能。
 */
public class CategoryManageFragment extends BaseFragment {

	public CategoryEditAdapter adapter;
	public RecyclerView recyclerView;
	public Boolean isExpense;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category_main_tab, container, false);
		// The creator must set arguments; if getArguments() is null, this line throws.
		isExpense = getArguments().getBoolean("is_expense");
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        CategoryEditAdapter adapter =new CategoryEditAdapter(getActivity(), Category.findAllSortedForManage(isExpense));
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        // May return null, which the click handler allows for before removing the tooltip.
        final ToolTipView tooltip = TooltipUtil.showTooltipOnce(view, R.id.categories_add_btn, "\u30ab\u30c6\u30b4\u30ea\u8ffd\u52a0\u306f\u3053\u3053\u3092\u30bf\u30c3\u30d7\uff01", PrefStore.tooltipCategory);
        view.findViewById(R.id.categories_add_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchAddCategory(CategoryManageFragment.this);
				if (tooltip != null) {
					tooltip.remove();
				}
			}
		});
		return view;
	}

	@Override
    public void onPause() {
        super.onPause();
        // Nothing to save while no adapter has been created.
        if (adapter == null) {
            return;
        }
        boolean isModified = false;
        int i = 0;
        // List position becomes the sort value. For the order A(0), C(2), B(1), C is saved with 1
        // and B with 2, while A is not written.
        for (Category c : adapter.getCategories()) {
        	if (c.getSort() != i) {
        		c.setSort(i);
        		isModified = true;
        		c.save();
        	}
        	i++;
        }
        
        // 順序の変更があった場合、イベントを発行する
        if (isModified) {
        	// 変更があった場合、イベントを発行する
            EventBus.getDefault().post(new CategoryChangedEvent());
        }
	}
	
	/**
	 * カテゴリ追加ダイアグを表示
	 *
	 * @param fragment
	 */
	public static void launchAddCategory(final CategoryManageFragment fragment) {
		fragment.showAddCategoryDialog();
	}

	public final void showAddCategoryDialog() {
		NewCategoryDialog.show(getActivity(), isExpense, new CategoryCallback() {

			@Override
			public void onSaved(Category c) {
				// The next onPause renumbers the list, so the new category's sort value ends up
				// matching its position here.
				adapter.addCategory(c);
				SyncManager.listenForConnectivity();
                recyclerView.scrollToPosition(0);
			}
		});
	}
}
