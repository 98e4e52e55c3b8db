package com.evnoren.picturewall;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Feeds a FallLayout: the tiles by position, each with a tag that names it, plus an optional top
 * view and party view. FallLayout observes it and appends the tiles it does not hold yet.
 */
public abstract class FallAdapter {
	private final DataSetObservable observable = new DataSetObservable();
	protected LayoutInflater mInflater;

	public FallAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract Object getItemTag(int position);

	public abstract View getView(FallLayout parent, int position);

	public abstract View getTopView(View topView);

	public abstract View getPartyView(View partyView);

	public abstract boolean isContainTag(Object tag);

	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}
}
