/*
 * Binds a list of album examples to grid cells; each setData replaces the list, and a null list
 * shows nothing. Each cell gets the example name and an image that ImageHandler loads from a URL
 * built from the example file.
 */
package com.evnoren.invite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.ImageHandler;

import java.util.List;

/**
 * Grid of album templates: name and example image, bound as InvitePageView binds them.
 */
public class ExampleAdapter extends BaseAdapter {
	private List<MMPBMsg.MMAlbumExample> data;
	private LayoutInflater mInflater;
	private String tag;

	public ExampleAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// When the context is a BaseActivity this equals its getTag(), so these image loads are
		// released with that screen.
		tag = context.toString();
	}

	public void setData(List<MMPBMsg.MMAlbumExample> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.invite_item_view, null);
		}
		// getView is only asked for positions below getCount, so data is non-null here.
		MMPBMsg.MMAlbumExample example = data.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(example.getExampleName());
		HttpImageView img = (HttpImageView) convertView.findViewById(R.id.image);
		String url = "http://img0.imagehost.example/" + example.getExampleFile() + "_100";
		ImageHandler.getInstance().setImageResource(url, 0, img, tag);
		return convertView;
	}
}
