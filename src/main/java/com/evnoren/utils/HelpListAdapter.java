/*
 * Adapts a fixed set of help topics for an expandable list, reading titles from HelperData.parents
 * and bodies from HelperData.children. Each topic has exactly one child, a text body. The last
 * topic's body is read from the "agreement" asset file instead of the array. Group rows reuse
 * inflated views through a holder stored as the view tag. Their fold icon shows only while the
 * group is expanded.
 */
package com.evnoren.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoren.R;

public class HelpListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;

	public HelpListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return HelperData.parents.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return HelperData.parents[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Ignores childPosition because every group has a single child.
		return HelperData.children[groupPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		// All ids are 0, which is consistent with hasStableIds returning false.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewParentHolder holder = null;
		if (convertView == null) {
			// The holder is built only when a view is first inflated, so the tag lookups below can
			// assume any recycled convertView already carries one.
			convertView = mInflater.inflate(R.layout.help_list_item, null);
			holder = new ViewParentHolder();
			holder.label = (TextView) convertView
					.findViewById(R.id.label);
			holder.fold = (ImageView) convertView
					.findViewById(R.id.fold);
			convertView.setTag(holder);
		} else {
			holder = (ViewParentHolder) convertView.getTag();
		}
		holder.label.setText(HelperData.parents[groupPosition]);
		if(isExpanded){
			holder.fold.setVisibility(View.VISIBLE);
		}else{
			holder.fold.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView label = null;
		if (convertView == null) {
			// The cast requires the child layout's root element to be a TextView; recycled views
			// are cast the same way.
			label = (TextView) mInflater.inflate(R.layout.help_child_list_item, null);
		} else {
			label = (TextView) convertView;
		}
		// Only the last index of children is replaced by the asset text. With five entries, groups
		// 0 to 3 show their array text and group 4 shows the agreement file.
		if (groupPosition < HelperData.children.length - 1) {
			label.setText(HelperData.children[groupPosition]);
		} else {
			label.setText(FileUtils.readAssetTxtFile("agreement"));
		}

		return label;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class ViewParentHolder {
		TextView label;
		ImageView fold;
	}

}
