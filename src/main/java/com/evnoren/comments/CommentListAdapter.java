/*
 * Turns a growing list of comments into VoiceView rows; addData appends and clear empties. Each
 * row gets a prefix whose names are coloured with spans, and the comment body is parsed from its
 * bytes as MultiData.
 */
package com.evnoren.comments;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.views.VoiceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment rows as in the portray detail: "author 回复 target：" with coloured names, then the text
 * or voice.
 */
public class CommentListAdapter extends BaseAdapter {
	private List<MMPBMsg.CommentInfo> data = new ArrayList<MMPBMsg.CommentInfo>();
	private LayoutInflater mInflater;

	public CommentListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addData(List<MMPBMsg.CommentInfo> data) {
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VoiceView view = (VoiceView) convertView;
		if (view == null) {
			view = (VoiceView) mInflater.inflate(R.layout.portray_comment_item, null);
		}
		MMPBMsg.CommentInfo comment = data.get(position);
		// Prefix examples: from "A" to "B" gives "A 回复 B：", only from "A" gives "A：", and neither
		// gives "：".
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (comment.hasFromUser()) {
			appendName(builder, comment.getFromUser().getNickname());
		}
		if (comment.hasToUser()) {
			builder.append(" 回复 ");
			appendName(builder, comment.getToUser().getNickname());
		}
		builder.append("：");
		// A recycled row still holds the previous comment, so it is cleared before the new data is
		// set; if parsing fails, the row keeps only the prefix.
		view.clear();
		try {
			view.setData(MMPBMsg.MultiData.parseFrom(comment.getBytes()));
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		view.setBeforeText(builder);
		return view;
	}

	private void appendName(SpannableStringBuilder builder, String name) {
		int start = builder.length();
		builder.append(name);
		// EXCLUSIVE_EXCLUSIVE keeps text appended later, such as " 回复 " or "：", out of the colour;
		// with "A" at 0..1, only index 0 is coloured.
		builder.setSpan(new ForegroundColorSpan(0xff0c4459), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
