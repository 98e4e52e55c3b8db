/*
 * Lays out a page of album examples in rows of equal height: two rows, or three when
 * InvitePagerAdapter.pageSize is 9. Each row takes up to three item views, filled from left to
 * right. setData rebuilds the page from a list cut to pageSize, using equally weighted items.
 * addData appends one item, a third of the screen wide, to the first row that has room. Each item
 * is tagged with its example, shows the example name and loads a thumbnail through ImageHandler.
 */
package com.evnoren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.invite.InvitePagerAdapter;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.webs.ImageHandler;

import java.util.List;

public class InvitePageView extends LinearLayout {

	private LinearLayout line1;
	private LinearLayout line2;
	private LinearLayout line3;
	/**
	 * The overridden setOnClickListener stores the listener here for the items rather than making
	 * the page itself clickable. Only addData attaches it.
	 */
	private OnClickListener clickListener;
	private int itemWidth;
	
	public InvitePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// Fixed item width used by addData: a third of the screen, whatever the page width.
		itemWidth = MengApplication.screen_width / 3;
		
		// A height of 0 with weight 1 splits the page height evenly between the rows.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1;
		line1 = new LinearLayout(getContext());
		line1.setLayoutParams(lp);
		addView(line1);
		line2 = new LinearLayout(getContext());
		line2.setLayoutParams(lp);
		addView(line2);
		if(InvitePagerAdapter.pageSize == 9){
			line3 = new LinearLayout(getContext());
			line3.setLayoutParams(lp);
			addView(line3);
		}
	}

	public void setData(List<MMPBMsg.MMAlbumExample> datas){
		line1.removeAllViews();
		line2.removeAllViews();
		line3.removeAllViews();
		if(datas != null){
			int size = datas.size();
			// Limits the data to one page, so 11 items with a pageSize of 9 show only the first 9.
			if(size > InvitePagerAdapter.pageSize){
				size = InvitePagerAdapter.pageSize;
			}
			for (int i = 0; i < size; i++) {
				LayoutParams lp;
				View v = View.inflate(getContext(), R.layout.invite_item_view, null);
				if(v.getLayoutParams() != null){
					lp = (LayoutParams) v.getLayoutParams();
					// A width of 0 with weight 1 shares each row equally, so a row with two items
					// gives each one half the width.
					lp.width = 0;
				}else{
					lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
				}
				lp.weight = 1;
				v.setLayoutParams(lp);
				// Indexes 0 to 2 go to the first row, 3 to 5 to the second, and the rest to the
				// third.
				if(i < 3){
					line1.addView(v);
				}else if(i>=3 && i < 6){
					line2.addView(v);
				}else{
					line3.addView(v);
				}
				setViewData(v, datas.get(i));
			}
		}
	}
	
	public void addData(MMPBMsg.MMAlbumExample data){
		View v = View.inflate(getContext(), R.layout.invite_item_view, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp);
		// When every row is full, the item is still bound to its data but is added to no row.
		if(line1.getChildCount() < 3){
			line1.addView(v);
		}else if(line2.getChildCount() < 3){
			line2.addView(v);
		}else if(line3.getChildCount() < 3){
			line3.addView(v);
		}
		setViewData(v, data);
		v.setOnClickListener(clickListener);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l){
		clickListener = l;
	}
	
	private void setViewData(View v, MMPBMsg.MMAlbumExample o){
		v.setTag(R.id.tag_value, o);
		TextView title = (TextView) v.findViewById(R.id.name);
		title.setText(o.getExampleName());
		
		HttpImageView img = (HttpImageView) v.findViewById(R.id.image);
		String tag = getContext().toString();
		// The thumbnail address is the example file name with a _100 suffix on a fixed host. The
		// context string is passed as the request tag.
		String url = "http://img0.imagehost.example/" + o.getExampleFile() + "_100";
		ImageHandler.getInstance().setImageResource(url, 0, img, tag);
	}
}
