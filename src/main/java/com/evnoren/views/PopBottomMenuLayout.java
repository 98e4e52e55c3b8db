/*
 * Lays out added children in one of two ways, chosen by a flag that addView reads on each call, so
 * the flag must be set before items are added. With flag 0 (the default), children go straight
 * into this layout horizontally. With FLAG_COLUMN_ITEM, children go into horizontal rows of at
 * most four, and the rows are stacked vertically.
 */
package com.evnoren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PopBottomMenuLayout extends LinearLayout {
	
	private int flag;
	private List<LinearLayout> lines;
	/**
	 * One params object is shared by every row this layout creates.
	 */
	private LayoutParams lp;
	
	public PopBottomMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	}
	
	public static final int FLAG_COLUMN_ITEM = 1;
	
	public void setFlag(int flag){
		this.flag = flag;
	}
	
	public void setColumns(int columns){
	}
	
	private LinearLayout createLine(){
		LinearLayout line = new LinearLayout(getContext());
		line.setLayoutParams(lp);
		line.setOrientation(LinearLayout.HORIZONTAL);
		line.setPadding(0, 10, 10, 10);
		line.setGravity(Gravity.CENTER);
		return line;
	}
	
	@Override
	public void addView(View child) {
		// A flag other than 0 or FLAG_COLUMN_ITEM adds nothing.
		if(flag == 0){
			setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(params);
			super.addView(child);
		}else if(flag == FLAG_COLUMN_ITEM){
			setOrientation(LinearLayout.VERTICAL);
			if(lines==null){
				lines = new ArrayList<LinearLayout>();
			}
			// items are laid out in rows of at most four
			LinearLayout current;
			if(lines.size()==0){
				current = createLine();
				lines.add(current);
				// Rows are added through super.addView, so they do not pass back through this
				// override's row logic.
				super.addView(current);
			}else{
				current = lines.get(lines.size()-1);
				// A full last row starts a new one: the fifth child opens row two, and the ninth
				// opens row three.
				if(current.getChildCount()>=4){
					current = createLine();
					lines.add(current);
					super.addView(current);
				}
			}
			current.addView(child);
		}
	}
	
}
