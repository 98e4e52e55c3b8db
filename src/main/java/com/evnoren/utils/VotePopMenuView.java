/*
 * Creates a bottom pop menu on the given container, sets column-item layout and keeps it in a
 * private field.
 */
package com.evnoren.utils;

import android.app.Activity;
import android.view.View;

import com.evnoren.views.PopBottomMenuLayout;
import com.evnoren.views.PopBottomMenuView;

/**
 * 投票弹出菜单
 */
public class VotePopMenuView{

	private PopBottomMenuView voteMenu;
	public VotePopMenuView(Activity activity, View container){
		voteMenu = new PopBottomMenuView(container, null);
		voteMenu.setFlag(PopBottomMenuLayout.FLAG_COLUMN_ITEM);
	}
	
}
