/*
 * Base fragment that finds a pull-to-refresh list in its layout and registers itself as that
 * list's item-click and refresh listener; the three callbacks are empty here, so subclasses
 * override them.
 */
package com.ixdavan.lib;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelrenia.uimodule.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.R;

public class BasePullRefreshListViewFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullRefreshListView.PullRefreshListener {

	protected PullRefreshListView mListView;

	@Override
	protected int getContentView() {
		return R.layout.fragment_pull_refresh_list_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once the fragment's view exists; the layout must hold a PullRefreshListView with id
		// android.R.id.list, or this cast or the calls below fail.
		mListView = (PullRefreshListView) getView().findViewById(
				android.R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setPullRefreshListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onListViewRefresh() {
	}

	@Override
	public void onListViewLoadMore() {
	}
}
