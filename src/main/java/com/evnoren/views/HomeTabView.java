/*
 * Runs a bottom bar of four image tabs found inside a given view. Each tab keeps its pressed and
 * normal drawables as view tags. Clicks go through checkId, which swaps the images and backgrounds
 * of the old and new tab and stores the new view id in currentId. Clicking the tab that is already
 * selected sends only onCurrentTabClick and leaves the images as they are. The message dot is
 * shown or hidden on its own.
 */
package com.evnoren.views;

import android.view.View;
import android.widget.ImageView;

import com.evnoren.R;

public class HomeTabView implements View.OnClickListener {

	/**
	 * View id of the selected tab. It starts at 0 so that the first checkId finds no previous tab
	 * to reset.
	 */
	private int currentId;
	private OnTabSelectedListener tabListener;
	private ImageView discovery;
	private ImageView moving;
	private ImageView message;
	private ImageView mine;
	private View tab;
	private ImageView messageDot;
	
	public HomeTabView(View v) {
		tab = v;
		discovery = (ImageView) v.findViewById(R.id.discovery);
		// checkId reads these tags back to switch the tab between its pressed and normal art.
		discovery.setTag(R.id.selected_res, R.drawable.tab_discovery_press);
		discovery.setTag(R.id.un_select_res, R.drawable.tab_discovery_normal);
		
		moving = (ImageView) v.findViewById(R.id.moving);
		moving.setTag(R.id.selected_res, R.drawable.tab_moving_press);
		moving.setTag(R.id.un_select_res, R.drawable.tab_moving_normal);
		
		message = (ImageView) v.findViewById(R.id.message);
		message.setTag(R.id.selected_res, R.drawable.tab_message_press);
		message.setTag(R.id.un_select_res, R.drawable.tab_message_normal);
		
		mine = (ImageView) v.findViewById(R.id.mine);
		mine.setTag(R.id.selected_res, R.drawable.tab_mine_press);
		mine.setTag(R.id.un_select_res, R.drawable.tab_mine_normal);
		
		discovery.setOnClickListener(this);
		moving.setOnClickListener(this);
		message.setOnClickListener(this);
		mine.setOnClickListener(this);
		messageDot = (ImageView) v.findViewById(R.id.messageDot);
		
		// Selects discovery before any listener can be set, so no callback fires for the starting
		// tab.
		checkId(R.id.discovery);
	}
	
	public void showMessageNotify(){
		messageDot.setVisibility(View.VISIBLE);
	}
	
	public void goneMessageNotify(){
		messageDot.setVisibility(View.GONE);
	}
	
	public void checkId(int id){
		ImageView img = (ImageView) tab.findViewById(currentId);
		ImageView other = (ImageView) tab.findViewById(id);
		// The same tab was picked again, so only the repeat-click callback fires.
		if(img != null && img == other){
			if(tabListener != null){
				tabListener.onCurrentTabClick(id);
			}
		}else {
			currentId = id;
			if(img != null){
				// The tag holds the Integer set in the constructor, and parsing its string gives
				// the drawable id back.
				int unselectedRes = Integer.parseInt(img.getTag(R.id.un_select_res).toString());
				img.setImageResource(unselectedRes);
				img.setBackgroundResource(R.drawable.tab_bg_normal);
			}
			int selectedRes = Integer.parseInt(other.getTag(R.id.selected_res).toString());
			other.setImageResource(selectedRes);
			other.setBackgroundResource(R.drawable.tab_bg_1_press);
		}
	}
	
	public void setCurrentTab(int id){
		checkId(id);
		if(tabListener != null){
			tabListener.onTabSelected(id);
		}
	}
	
	public void setOnTabSelectedListener(OnTabSelectedListener l){
		tabListener = l;
	}
	
	public static interface OnTabSelectedListener{
		void onTabSelected(int current);
		void onCurrentTabClick(int clickId);
	}

	@Override
	public void onClick(View v) {
		// checkId may already have sent onCurrentTabClick. onTabSelected still follows for every
		// click, including a repeated one.
		checkId(v.getId());
		if(tabListener != null){
			tabListener.onTabSelected(currentId);
		}
	}

}
