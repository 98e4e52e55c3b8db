/*
 * Scrollable grid of gifts read from the "gift_list" asset JSON into an inner FrameLayout that
 * measures and places its children itself, five per row. Tapping an item animates its background
 * to the selected state, reverts the previous item, remembers the tapped item in currentView, and
 * reports its GiftDataEntity to the listener on every tap, repeat taps included. setMyFree copies
 * server quantities into entities with matching ids and redraws those items, then reapplies the
 * selected look to the current item, because setView always resets an item to unselected.
 */
package com.evnoren.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.utils.CountFormatUtil;
import com.evnoren.utils.FileUtils;

import java.lang.reflect.Type;
import java.util.List;

public class GiftScrollView extends ScrollView{

	private GiftPageView page;
	/**
	 * Last tapped item view; shared by the page's onClick and setMyFree, and null until the first
	 * tap.
	 */
	private View currentView;
	
	private OnGiftSelectedListener listener;
	
	public interface OnGiftSelectedListener{
		public void onGiftSelected(GiftDataEntity data);
	}

	public GiftScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		page = new GiftPageView(context);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(page, params);
		
		initData();
	}
	
	private void initData(){
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		Type collectionType = new TypeToken<List<GiftDataEntity>>(){}.getType();
		String json = FileUtils.readAssetTxtFile("gift_list");
		// A null result leaves the page empty, because setData skips a null list.
		List<GiftDataEntity> list = gson.fromJson(json, collectionType);
		
		page.setData(list);
	}
	
	public void setOnGiftSelectedListener(OnGiftSelectedListener listener){
		this.listener = listener;
	}
	
	
	
	private void unSelectedOne(View v, boolean anim){
		ImageView giftBg = (ImageView)v.findViewById(R.id.giftBg);
		Animation loadAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.gift_anim_unselected);
		if(!anim){
			// A zero duration applies the end state at once, for redraws that should not animate.
			loadAnimation.setDuration(0);
		}
		// Keeps the animation's final state on screen after it ends.
		loadAnimation.setFillAfter(true);
		giftBg.startAnimation(loadAnimation);
	}
	
	private void selectedOne(View v, boolean anim){
		ImageView giftBg = (ImageView)v.findViewById(R.id.giftBg);
		Animation loadAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.gift_anim_selected);
		if(!anim){
			loadAnimation.setDuration(0);
		}
		loadAnimation.setFillAfter(true);
		giftBg.startAnimation(loadAnimation);
	}
	/**设置投票次数**/
	public void setMyFree(List<MMPBMsg.MMCheckBeforeGiftRes.gift_info> list){
		page.setMyFree(list);
	}
	
	class GiftPageView extends FrameLayout implements OnClickListener{

		/**
		 * Pixel gap around and between cells.
		 */
		private final int padding = 10;
		private Drawable left;
		/**
		 * Items per row; onMeasure and onLayout both use it for the column count.
		 */
		private int colum = 5;
		public GiftPageView(Context context) {
			super(context);
			left = context.getResources().getDrawable(R.drawable.price_tag);
		}
		
		
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			
			if(getChildCount() > 0){
				int x = padding, y = padding;
				View view;
				for(int i = 0; i < getChildCount() ; i++){
					view = getChildAt(i);
					if( i > 0 ){
						// Item i sits in column i % 5; at i = 5, 10 and so on, x returns to the
						// left padding and y steps down by that item's height plus padding.
						if( i % colum != 0){
							x = x + view.getMeasuredWidth() + padding;
						}else{
							x = padding;
							y = y + view.getMeasuredHeight() + padding;
						}
					}
					view.layout(x , y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
				}
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			if(getChildCount() > 0){
				// Cell width splits the space left after six gaps; for example, 720 px gives (720
				// - 60) / 5 = 132.
				int w = (getMeasuredWidth() - padding * (colum +1 ))/ colum;
				int wms = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
					View view;
					int sumHeight = 0;
					for(int i = 0; i < getChildCount() ; i++){
						view = getChildAt(i);
						// Each child gets the exact cell width and the parent's height spec.
						view.measure(wms, heightMeasureSpec);
						// Only the first item of each row adds height, so 12 items add three rows
						// (i = 0, 5, 10), each with its height plus padding.
						if(i % colum == 0){
							sumHeight = sumHeight + view.getMeasuredHeight() + padding;
						}
					}
					
				if(MengApplication.sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					setMeasuredDimension(widthMeasureSpec, sumHeight);
				}else{
					int mHeight = MeasureSpec.makeMeasureSpec(sumHeight, MeasureSpec.EXACTLY);
					setMeasuredDimension(widthMeasureSpec, mHeight);
				}
			}
		}
		
		public void setData(List<GiftDataEntity> list){
			// Old items are removed before the new list is inflated.
			removeAllViews();
			if(list != null){
				GiftDataEntity entity;
				View view;
				for(int i = 0 ; i < list.size(); i++){
					entity = list.get(i);
					view = View.inflate(getContext(), R.layout.gift_page_item, null);
					// The entity is stored as the tag so onClick and setMyFree can read it back.
					view.setTag(entity);
					view.setOnClickListener(this);
					
					addView(view);
					
					setView(view , entity);
					
				}
			}
			requestLayout();
		}
		
		public void setView(View view , GiftDataEntity entity){
			TextView giftPrice = (TextView)view.findViewById(R.id.price);
			TextView chaming = (TextView)view.findViewById(R.id.charm);
			ImageView giftImg = (ImageView)view.findViewById(R.id.giftImg);
			ImageView giftBg = (ImageView)view.findViewById(R.id.giftBg);
			// Resets the background to unselected without animation on every redraw.
			unSelectedOne(view , false);
			// A price of 0 marks a free gift, which shows its available count and no price-tag
			// icon; paid gifts show the tag drawable to the left of the formatted price.
			if(entity.price == 0){
				giftBg.setImageResource(R.drawable.gift_free_item_bg);
				giftPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				giftPrice.setText("可用数："+ entity.count );
			}else{
				giftBg.setImageResource(R.drawable.gift_item_bg);
				giftPrice.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
				giftPrice.setText("" + CountFormatUtil.getCountString(entity.price));
			}
			chaming.setText("+" + CountFormatUtil.getCountString(entity.charm) + "魅力");
			
			// An OutOfMemoryError here is caught and printed, so one failing image does not stop
			// the rest of setData.
			try{
				giftImg.destroyDrawingCache();
				giftImg.setImageResource(entity.getImageRes());
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}
			
		}
		
		public void setMyFree(List<MMPBMsg.MMCheckBeforeGiftRes.gift_info> list){
			if(list != null){
				MMPBMsg.MMCheckBeforeGiftRes.gift_info giftinfo;
				for(int i = 0 ; i < list.size(); i++){
					giftinfo = list.get(i);
					View view ;
					// Takes the first child whose entity id matches; server entries with no
					// matching item are ignored. The count is written into the tagged entity, so
					// later taps report the new count.
					for(int j = 0; j< this.getChildCount(); j++){
						view = getChildAt(j);
						GiftDataEntity gift = (GiftDataEntity) view.getTag();
						if(gift.id == giftinfo.getGiftId()){
							gift.count = giftinfo.getQuantity();
							setView(view , gift);
							// setView has just reset this item, so the selected state is reapplied
							// without animation.
							if(view == currentView){
								selectedOne(view, false);
							}
							break;
						}
					}
					
				}
			}
		}


		@Override
		public void onClick(View v) {
			if(currentView != null && currentView != v){
				unSelectedOne(currentView, true);
			}
			
			if(currentView != v){
				selectedOne(v, true);
				currentView = v;
			}
			
			// The listener is called on every tap, even when the same item is tapped again.
			if(listener != null){
				GiftDataEntity data = (GiftDataEntity) v.getTag();
				listener.onGiftSelected(data);
			}
		}
		
		
	}

}
