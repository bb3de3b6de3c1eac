/*
 * Lists articles for the category named in the "zine_category" argument in a vertical RecyclerView
 * backed by ArticleListAdapter. refresh asks the adapter to load the next batch after the base
 * class has refreshed.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.ArticleListAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;

public class ZineFragment extends ScrollableFragment {

    public RecyclerView listView;
    public ArticleListAdapter adapter;

    @Override
    public void refresh() {
        super.refresh();
        // Each refresh requests more items from the adapter rather than rebuilding the list.
        adapter.loadMore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_article_list, container, false);
        listView = (RecyclerView)v.findViewById(R.id.list);
        // Lets RecyclerView skip re-measuring itself when item contents change.
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        // The fragment needs arguments containing the category key, since getArguments is used
        // without a null check.
        this.adapter = new ArticleListAdapter(getActivity(), getArguments().getString("zine_category"));
        listView.setAdapter(adapter);
        return v;
    }

    @Override
    public void clear() {
        super.clear();
    }
}
