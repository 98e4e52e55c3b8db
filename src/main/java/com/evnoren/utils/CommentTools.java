/*
 * Builds one comment row as a single TextView label: the clickable sender nickname, an optional
 * reply marker with the clickable recipient nickname, then the comment body. The constructor
 * inflates the row and fills it at once, and getCommentView returns it to the caller. Each name
 * span is created with this object passed as its listener, and onClick opens the user zone for the
 * account tagged on the clicked view.
 */
package com.evnoren.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.ui.UserZoneActivity;

public class CommentTools implements View.OnClickListener {
	private View commentView;
	private Context context;

	public CommentTools(Context context, MMPBMsg.CommentInfo comment) {
		this.context = context;
		commentView = View.inflate(context, R.layout.portray_comment_item, null);
		label = (TextView) commentView.findViewById(R.id.label);
		setComment(comment);
	}

	private TextView label;

	private void setComment(MMPBMsg.CommentInfo comment) {
		if (comment != null) {
			if (comment.hasFromUser()) {
				label.append(createSpan(comment.getFromUser().getNickname(),
						-15973287, comment.getFromUser()
								.getMmAccount()));
			}
			if (comment.hasToUser()) {
				label.append(" 回复 ");
				label.append(createSpan(
						comment.getToUser().getNickname(),
						-15973287, comment.getToUser()
								.getMmAccount()));
			}
			// Type 0 bodies are shown as UTF-8 text and any other type as a fixed voice-message
			// label; if parsing fails, only the names and a trailing space remain.
			if (comment.hasBytes()) {
				try {
					label.append(" ");
					MMPBMsg.MultiData mul = MMPBMsg.MultiData.parseFrom(comment.getBytes());
					if (mul.getType() == 0) {
						label.append(mul.getData().toStringUtf8());
					}else{
						label.append("这是一个语音信息");
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private SpannableString createSpan(String content, int color,
			String commentId) {
		SpannableString ss = new SpannableString(content);
		// The span covers the whole nickname and carries that account id.
		ss.setSpan(MyClickSpan.create(color, false, commentId, this), 0,
				content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public View getCommentView() {
		return commentView;
	}

	@Override
	public void onClick(View v) {
		// Views without a tag_value tag are ignored.
		if (v.getTag(R.id.tag_value) != null) {
			Intent intent1 = new Intent(context, UserZoneActivity.class);
			intent1.putExtra("account", v.getTag(R.id.tag_value).toString());
			context.startActivity(intent1);
		}
	}

}
