/*
 * Sends share content to a WeChat chat or moments, QQ, Sina Weibo, or an SMS to a picked contact,
 * each after a confirmation dialog. shareTo records the target type and shows the dialog with the
 * image and text. The dialog's OK button calls handleShare with the values stored in the share
 * fields, and handleShare dispatches by type. WeChat and Weibo go through app activities started
 * with intent extras, and QQ goes through the Tencent SDK. The contact route starts a contact
 * picker, and the hosting Activity must pass the picked contact to setResultForContact.
 */
package com.evnoren.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.ui.WXEntryActivity;
import com.evnoren.ui.WeiboShareActivity;
import com.evnoren.views.AlbumImageView;
import com.evnoren.webs.ImageHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

public class ShareTools {
	private Activity activity;
	private Tencent mTencent;
	/**
	 * This is the base of every share link and setUrl replaces it. The action id is concatenated
	 * directly onto it.
	 */
	private String url = "http://entry.share-app.example/share?item_id=";
	public final static int SHARE_TYPE_SINA_WEIBO = 1;
	public final static int SHARE_TYPE_QQ_WEIBO = 2;
	public final static int SHARE_TYPE_WEIXIN_CHAT = 3;
	public final static int SHARE_TYPE_WEIXIN_MOMENT = 4;
	public final static int SHARE_TYPE_QQ_CHAT = 5;
	public final static int SHARE_TYPE_CONTACT = 6;
	private Dialog dialog;
	/**
	 * Holds the type from the latest shareTo call; it is read only when OK is pressed.
	 */
	private int currentType;
	// the dialog listeners are created once, so they read the current share from these fields
	private String shareImageUrl;
	private String shareTitle;
	private String shareContent;
	private String shareActionId;

	public ShareTools(Activity activity) {
		this.activity = activity;
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private void showDialog(final String imageUrl, final String title,
			final String content, final String actionId) {
		shareImageUrl = imageUrl;
		shareTitle = title;
		shareContent = content;
		shareActionId = actionId;
		// The dialog is built on first use only. Later calls reuse it and only refresh the image
		// and text below.
		if (dialog == null) {
			dialog = new Dialog(activity, R.style.shareDialog);
			dialog.setContentView(R.layout.share_dialog_view);
			dialog.setCanceledOnTouchOutside(true);
			View cancel = dialog.getWindow().findViewById(R.id.cancel);
			View ok = dialog.getWindow().findViewById(R.id.ok);

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleShare(shareImageUrl, shareTitle, shareContent, shareActionId, currentType);
					dialog.dismiss();
				}
			});
		}

		AlbumImageView image = (AlbumImageView) dialog.getWindow()
				.findViewById(R.id.image);
		// Clearing first keeps an earlier share's picture from showing when imageUrl is null. The
		// picture shown is whatever ImageHandler's cache returns for imageUrl.
		image.setImageBitmap(null);
		if (imageUrl != null) {
			image.setImageBitmap(ImageHandler.getInstance().getCache(imageUrl));
		}
		TextView describe = (TextView) dialog.getWindow().findViewById(
				R.id.describe);
		describe.setText(content);

		dialog.show();

	}

	private void handleShare(final String imageUrl, final String title,
			final String content, final String actionId, final int type) {
		// A type outside the constants falls to default, and nothing is shared.
		switch (type) {
		case SHARE_TYPE_QQ_CHAT:
			// QQ and contact shares put the link inside the text: content "Hi" with action id 42
			// becomes "Hi", a newline, then url followed by 42. With a null action id the content
			// is sent unchanged.
			shareToQQChat(
					title,
					actionId != null ? content + "\n" + url + actionId
							: content, actionId);
			break;
		case SHARE_TYPE_QQ_WEIBO:
			shareToQQWeibo();
			break;
		case SHARE_TYPE_CONTACT:
			// The SMS text is held in a field because it is sent only after the picker returns, in
			// setResultForContact.
			contentTemp = actionId != null ? content + "\n" + url + actionId
					: content;
			shareToContact();
			break;
		case SHARE_TYPE_SINA_WEIBO:
			shareToSinaWeibo(title, content, actionId);
			break;
		case SHARE_TYPE_WEIXIN_CHAT:
			shareToWeixinChat(title, content, actionId, imageUrl);
			break;
		case SHARE_TYPE_WEIXIN_MOMENT:
			shareToWeixinMoment(title, content, actionId, imageUrl);
			break;
		default:

			break;
		}
	}

	public void shareTo(String imageUrl, String title, String content,
			String actionId, int type) {
		currentType = type;
		showDialog(imageUrl, title, content, actionId);
	}

	private void shareToSinaWeibo(String title, String content, String actionId) {
		Intent intent = new Intent(activity, WeiboShareActivity.class);
		intent.putExtra("content", content);
		String u = new StringBuilder(String.valueOf(url)).append(actionId)
				.toString();
		intent.putExtra("url", u);
		activity.startActivity(intent);
	}

	private void shareToQQWeibo() {

	}

	/**
	 * Holds the SMS body for the contact route. handleShare sets it before the picker starts, and
	 * setResultForContact reads it afterwards.
	 */
	private String contentTemp;

	private void shareToWeixinChat(String title, String content,
			String actionId, String imageUrl) {
		Intent intent = new Intent(activity, WXEntryActivity.class);
		intent.putExtra("scene", SendMessageToWX.Req.WXSceneSession);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		String r = new StringBuilder(String.valueOf(url)).append(actionId)
				.toString();
		intent.putExtra("url", r);
		intent.putExtra("imageUrl", imageUrl);
		activity.startActivity(intent);
	}

	private void shareToWeixinMoment(String title, String content,
			String actionId, String imageUrl) {
		Intent intent = new Intent(activity, WXEntryActivity.class);
		intent.putExtra("scene", SendMessageToWX.Req.WXSceneTimeline);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		String u = new StringBuilder(String.valueOf(url)).append(actionId)
				.toString();
		intent.putExtra("url", u);
		intent.putExtra("imageUrl", imageUrl);
		activity.startActivity(intent);
	}

	private void shareToQQChat(String title, String content, String actionId) {
		if (mTencent != null) {
			final Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", content);
			// The target link is the url followed by the action id. The thumbnail below is a fixed
			// image rather than the share's imageUrl, and null is passed as the listener to
			// shareToQQ.
			params.putString(
					"targetUrl",
					new StringBuilder(String.valueOf(url)).append(actionId)
							.toString());
			params.putString(
					"imageUrl",
					"http://download.share-app.example/images/My%E8%90%8C.png");
			params.putString("appName", MengApplication.context
					.getString(R.string.app_name));
			mTencent.shareToQQ(activity, params, null);
		}
	}

	private int shareToContact() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// The hosting Activity must recognise request code 101 in onActivityResult and pass the
		// returned contact Uri to setResultForContact.
		activity.startActivityForResult(intent, 101);
		return 101;
	}

	public void setResultForContact(Uri contactData) {
		// Reads the first row of the picked contact, looks up its mobile number, and opens the SMS
		// composer addressed to that number with contentTemp as the body. When no mobile number is
		// found, the address is "smsto:" followed by an empty string.
		Cursor c = activity.managedQuery(contactData, null, null, null, null);
		c.moveToFirst();
		String phoneNum = getContactPhone(c);
		Uri uri = Uri.parse("smsto:" + phoneNum);
		Intent it = new Intent();
		it.setAction(Intent.ACTION_SENDTO);
		it.putExtra("sms_body", contentTemp);
		it.setType("vnd.android-dir/mms-sms");
		it.setData(uri);
		activity.startActivity(it);

	}

	/**
	 * Returns a mobile number of the cursor's current contact, or an empty string when the contact
	 * has no phone number or none of mobile type. Every phone row is scanned and each mobile row
	 * overwrites phoneResult, so with two mobile numbers the later row wins.
	 */
	private String getContactPhone(Cursor cursor) {
		int phoneColumn = cursor
				.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);

		String phoneResult = "";
		if (phoneNum > 0) {
			// 获得联系人的ID号
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人的电话号码列表
			Cursor phones = activity.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
			if (phones.moveToFirst()) {
				while (!phones.isAfterLast()) {

					int index = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int phone_type = phones.getInt(typeindex);
					String phoneNumber = phones.getString(index);
					switch (phone_type) {
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						phoneResult = phoneNumber;
						break;

					}
					phones.moveToNext();
				}
				if (!phones.isClosed()) {
					phones.close();
				}
				return phoneResult;
			}
		}

		return phoneResult;
	}
}
