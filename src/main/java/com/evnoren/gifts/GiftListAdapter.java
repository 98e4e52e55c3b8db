/*
 * Loads the gift catalogue once, in the constructor, by parsing the asset text "gift_list" with
 * Gson into a list of GiftDataEntity, and shows each gift as a cell with its price or free count,
 * charm and image. One gift at a time is selected, and the selection is held in currentView and
 * currentGift. getView redraws each recycled cell as selected or unselected by comparing gift ids,
 * and onClick animates the change and reports the gift to the listener. setMyFree merges free-gift
 * quantities from a server reply into matching entries by id and redraws.
 */
package com.evnoren.gifts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.utils.CountFormatUtil;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 礼物列表适配器
 */
public class GiftListAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * The cell last animated as selected; it can later be recycled for another position, which is
	 * why onClick also checks its tag.
	 */
	private View currentView;
	/**
	 * The selected entity; getView matches it by id, so the selection survives view recycling.
	 */
	private GiftDataEntity currentGift;
	private List<GiftDataEntity> data;
	private LayoutInflater mInflater;
	public class ViewHolder{
		TextView price;
		TextView charm;
		ImageView giftBg;
		ImageView giftImg;
	}
	private Drawable left;
	public GiftListAdapter(Context context){
		this.mInflater = LayoutInflater.from(context);
		// Price-tag icon drawn left of the price text on paid gifts; one instance is shared by
		// every cell.
		left = context.getResources().getDrawable(R.drawable.price_tag);
		initData();
	}
	
	
	private void initData(){
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson =gsonb.create();
		
		Type type = new TypeToken<List<GiftDataEntity>>(){}.getType();
		String gifts = FileUtils.readAssetTxtFile("gift_list");
		// getCount and getItem guard against data being null after parsing.
		data = gson.fromJson(gifts, type);
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return data==null?0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data==null?null: data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	
	
	/**
	 * Plays the unselected animation on giftBg; with isAnim false the duration is 0, so the cell
	 * jumps straight to the end state, and setFillAfter keeps that final transform instead of
	 * snapping back.
	 */
	private void unSelectedOne(View v,boolean isAnim){
		ImageView giftBg = (ImageView)v.findViewById(R.id.giftBg);
		Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.gift_anim_unselected);
		if(!isAnim){
			anim.setDuration(0);
		}
		anim.setFillAfter(true);
		giftBg.startAnimation(anim);
	}
	
	
	/**
	 * Mirror of unSelectedOne, using the selected animation.
	 */
	private void selectedOne(View v ,boolean isAnim){
		ImageView giftBg = (ImageView)v.findViewById(R.id.giftBg);
		Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.gift_anim_selected);
		if(!isAnim){
			anim.setDuration(0);
		}
		anim.setFillAfter(true);
		giftBg.startAnimation(anim);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.gift_page_item,null);
			holder = new ViewHolder();
			holder.price = (TextView)convertView.findViewById(R.id.price);
			holder.charm = (TextView)convertView.findViewById(R.id.charm);
			holder.giftImg = (ImageView)convertView.findViewById(R.id.giftImg);
			holder.giftBg = (ImageView)convertView.findViewById(R.id.giftBg);
			// New cells start in the unselected state without animating.
			unSelectedOne(convertView,false);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setOnClickListener(this);
		GiftDataEntity gift = data.get(position);
		// tag_value carries the bound gift so onClick can tell which gift a tapped cell shows.
		convertView.setTag(R.id.tag_value, gift);
		// A price of 0 marks a free gift: free background, no price icon, and text showing the
		// count set by setMyFree, e.g. count 3 gives "可用数：3".
		if(gift.price==0){
			holder.giftBg.setImageResource(R.drawable.gift_free_item_bg);
			holder.price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			holder.price.setText("可用数："+gift.count);
		}else{
			holder.giftBg.setImageResource(R.drawable.gift_item_bg);
			holder.price.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
			holder.price.setText(""+CountFormatUtil.getCountString(gift.price));
		}
		
		// Zero-duration animations give recycled cells the right state at once; ids are compared,
		// so a re-parsed or updated entity with the same id still counts as selected.
		if(currentGift!=null&&currentGift.id == gift.id){
			selectedOne(convertView, false);
		}else{
			unSelectedOne(convertView, false);
		}
		
		holder.charm.setText("+"+CountFormatUtil.getCountString(gift.charm)+"魅力");
		convertView.setTag(R.id.tag_value, gift);
		// destroyDrawingCache drops the cached bitmap before the new image loads; an
		// OutOfMemoryError while decoding is caught so the list keeps drawing.
		try {
			holder.giftImg.destroyDrawingCache();
			holder.giftImg.setImageResource(gift.getImageRes());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// Clicking the view that still shows the selected gift skips the animations but still
		// reports the gift to the listener again.
		if(currentView!=null && currentView != v){
			unSelectedOne(currentView,true);
		}
		// Re-selects when another view is tapped, or when the same view was recycled and now holds
		// a gift other than currentGift.
		if(currentView!=v || currentGift != v.getTag(R.id.tag_value)){
			selectedOne(v,true);
			currentView = v;
		}
		// A view without a gift tag changes no gift and notifies no one.
		if(v.getTag(R.id.tag_value)!=null){
			currentGift = (GiftDataEntity) v.getTag(R.id.tag_value);
			if(listener!=null){
				listener.onGiftSelected(currentGift);
			}
		}
	}
	
	public GiftDataEntity getCurrentGift(){
		return currentGift;
	}
	
	
	/**
	 * For each server entry, overwrites the count of the first catalogue entry with the same id;
	 * unmatched entries are skipped. A null list leaves everything untouched and does not refresh.
	 * The catalogue must have loaded, since its size is read.
	 */
	public void setMyFree(List<MMPBMsg.MMCheckBeforeGiftRes.gift_info> infos){
		if(infos!=null){
			for (int i = 0; i < infos.size(); i++) {
				MMPBMsg.MMCheckBeforeGiftRes.gift_info info = infos.get(i);
				for (int j = 0; j < data.size(); j++) {
					GiftDataEntity gd = data.get(j);
					if(gd.id == info.getGiftId()){
						gd.count = info.getQuantity();
						data.set(j, gd);
						break;
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Called from onClick on every tap of a cell that carries a gift.
	 */
	private OnGiftSelectListener listener;
	
	public void setOnGiftSelectListener(OnGiftSelectListener listener){
		this.listener = listener;
	}
	
	
	public interface OnGiftSelectListener{
		void onGiftSelected(GiftDataEntity gift);
	}


	@Override
	protected void finalize() throws Throwable {
		LogUtils.debug("finalize");
		super.finalize();
	}
	
	
	
	
}
