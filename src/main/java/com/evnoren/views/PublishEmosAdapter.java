/*
 * Supplies the shared emoticon table EmosTools.EMOS_TAGS to a list or grid, showing each entry's
 * image resource in a reused EmosImageView. getItem hands back EmosTools.getEmos(position) for the
 * same index.
 */
package com.evnoren.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evnoren.utils.EmosEntity;
import com.evnoren.utils.EmosTools;

public class PublishEmosAdapter extends BaseAdapter {

	private Context context;
	public PublishEmosAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return EmosTools.EMOS_TAGS.size();
	}

	@Override
	public Object getItem(int position) {
		return EmosTools.getEmos(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmosImageView view;
		// A recycled view is reused and only its image is reset.
		if(convertView==null){
			view = new EmosImageView(context);
		}else{
			view = (EmosImageView)convertView;
		}
		EmosEntity ee = EmosTools.EMOS_TAGS.get(position);
		view.setImageResource(ee.res);
		return view;
	}

}
