/*
 * Builds a bottom pop-up menu of five share targets and turns the user's pick into a
 * ShareTools.shareTo call. The constructor adds items tagged byWeibo, byWechat, byMoment, byQQ and
 * byContact, and onMenuItemSelected maps each tag to a ShareTools share type. The title, label
 * text, action id and image URL it passes along are whatever setTitle and setShareLabel last
 * stored, so those must be set before the user picks. The static create*Share helpers only format
 * share text and use no instance state.
 */
package com.evnoren.utils;

import android.app.Activity;
import android.view.View;

import com.evnoren.R;
import com.evnoren.views.PopBottomMenuLayout;
import com.evnoren.views.PopBottomMenuView;

public class SharePopMenuView implements PopBottomMenuView.OnPopMenuSelectedListener {
	private PopBottomMenuView invitingMenuView;
	private ShareTools shareTools;
	/**
	 * These defaults hold until setShareLabel or setTitle replaces them; actionId and imageUrl
	 * stay null until setShareLabel runs.
	 */
	private String share_label = "正在My萌的美女帅哥们";
	private String title = "在“My萌”发现的，很有意思！";
	private String actionId;
	private String imageUrl;

	public SharePopMenuView(Activity activity, View root, View parentLayout) {
		shareTools = new ShareTools(activity);
		invitingMenuView = new PopBottomMenuView(root, parentLayout);
		invitingMenuView.setFlag(PopBottomMenuLayout.FLAG_COLUMN_ITEM);
		invitingMenuView.setOnPopMenuSelectedListener(this);
		invitingMenuView.setTitle("分享到")
				.addMenuItem("新浪微博", R.drawable.share_icon_sina, "byWeibo")
				.addMenuItem("微信好友", R.drawable.share_icon_wechat, "byWechat")
				.addMenuItem("微信朋友圈", R.drawable.share_icon_moment, "byMoment")
				.addMenuItem("QQ好友", R.drawable.share_icon_qq, "byQQ")
				.addMenuItem("手机通讯录", R.drawable.share_icon_contact,
						"byContact");
	}

	public PopBottomMenuView getInvitingMenuView() {
		return invitingMenuView;
	}

	public ShareTools getShareTools() {
		return shareTools;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The URL is forwarded to ShareTools, which builds each share link by appending the action id
	 * to it.
	 */
	public void setUrl(String url) {
		if (shareTools != null) {
			shareTools.setUrl(url);
		}
	}

	public void setShareLabel(String share_label, String actionId,
			String imageUrl) {
		this.share_label = share_label;
		this.actionId = actionId;
		this.imageUrl = imageUrl;
	}

	/**
	 * Fills the pattern in order with nick name, age plus 岁, constellation, city and album name. 座
	 * is appended to the constellation only when it is missing, so 天秤 and 天秤座 both become 天秤座, and
	 * age 22 becomes 22岁.
	 */
	public static String createAlbumShare(String nickName, String albumName,
			int age, String constellation, String city, String mmaccount) {
		String label = "%s\n%s、%s、%s\n应邀拍摄写真集《%s》\n“My萌”交友，美女帅哥自拍邀拍分享不断！";
		String cons = constellation;
		if (constellation.indexOf("座") == -1) {
			cons = new StringBuilder(String.valueOf(constellation))
					.append("座").toString();
		}
		return String.format(label, nickName,
				new StringBuilder(String.valueOf(age)).append("岁").toString(),
				cons, city, albumName, mmaccount);
	}

	/**
	 * Shapes age and constellation the same way as createAlbumShare, with the party name in the
	 * last slot.
	 */
	public static String createPartyShare(String nickName, String partyName,
			int age, String constellation, String city, String mmaccount) {
		String label = "%s\n%s、%s、%s\n正在参与活动\n自拍party：%s";
		String cons = constellation;
		if (constellation.indexOf("座") == -1) {
			cons = new StringBuilder(String.valueOf(constellation))
					.append("座").toString();
		}
		return String.format(label, nickName,
				new StringBuilder(String.valueOf(age)).append("岁").toString(),
				cons, city, partyName, mmaccount);
	}

	public static String createAskVoteShare(String partyName) {
		String label = "我正在参加自拍比赛，需要大家支持。\n赶紧来“My萌”投我一票！\n自拍party：%s";
		return String.format(label, partyName);
	}

	public static String createInviteShare(String partyName, int count) {
		String label = "自拍party：%s\n目前参加人数：%d";
		return String.format(label, partyName, count);
	}

	@Override
	public void onMenuItemSelected(PopBottomMenuView parent, View item,
			Object tag) {
		// The tag is the third argument given to addMenuItem. A tag matching none of the branches
		// shares nothing.
		if (tag.equals("byWechat")) {
			shareTools.shareTo(imageUrl, title, share_label, actionId,
					ShareTools.SHARE_TYPE_WEIXIN_CHAT);
		} else if (tag.equals("byMoment")) {
			shareTools.shareTo(imageUrl, title, share_label, actionId,
					ShareTools.SHARE_TYPE_WEIXIN_MOMENT);
		} else if (tag.equals("byContact")) {
			shareTools.shareTo(imageUrl, title, share_label, actionId,
					ShareTools.SHARE_TYPE_CONTACT);
		} else if (tag.equals("byQQ")) {
			shareTools.shareTo(imageUrl, title, share_label, actionId,
					ShareTools.SHARE_TYPE_QQ_CHAT);
		} else if (tag.equals("byWeibo")) {
			shareTools.shareTo(imageUrl, title, share_label, actionId,
					ShareTools.SHARE_TYPE_SINA_WEIBO);
		}
	}

}
