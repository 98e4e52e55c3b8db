/*
 * Screen for sending gifts to another user, either for an ordinary action or for an album,
 * depending on the "type" extra. onCreate fetches the user's gift inventory, coin balance and
 * current naming-rights holder, then wires the gift strip, the count picker and a bottom confirm
 * menu. The chosen gift lives in confirmGift and the chosen count lives only as text in giftCount,
 * which onClick, showSelectGift and onSend each re-parse. Pressing next checks stock or coins
 * before opening the confirm menu, and its send button calls onSend, which issues the gift request
 * over TCP.
 */
package com.evnoren.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.msg.AlbumSendGiftGenerator;
import com.evnoren.msg.MMGetGiftInfoGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.SendGiftGenerator;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.EmosTools;
import com.evnoren.utils.GiftTools;
import com.evnoren.utils.LogUtils;
import com.evnoren.views.GiftScrollView;
import com.evnoren.views.HttpImageView;
import com.evnoren.views.PopBottomMenuView;
import com.evnoren.views.PublishSendView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;

/**
 * Activity that listens to its own views, the gift strip's selection callback and the confirm
 * menu's send button, so every user action comes back into this class.
 */
public class PortrayGiftListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PublishSendView.OnSendListener,
		GiftScrollView.OnGiftSelectedListener {
	private GiftScrollView giftList;
	private TextView giftName, giftCount;
	private ListView giftCountList;
	private EditText countInput;
	private View dialogOk, dialogCancel;
	private Dialog giftCountDialog;
	/**
	 * Index 0 is the free-entry row that opens the count dialog; every later label i pairs with
	 * counts[i - 1], so this array has one more element than counts.
	 */
	private String[] labels = { "其他数目", "x1(一寸真心)", "x10(十全十美)", "x30(想你)",
			"x66(顺心如意)", "x188(要抱抱)", "x520(我爱你)", "x1314(一生一世)" };

	/**
	 * Preset counts behind labels 1..7; for example, tapping list row 2 puts counts[1] = 10 into
	 * giftCount.
	 */
	private int[] counts = { 1, 10, 30, 66, 188, 520, 1314 };

	private View overlay, next;
	private GiftDataEntity confirmGift;
	private PopBottomMenuView giftConfirmMenu;
	private TextView giftTitle, giftCost, giftTitler;
	private ImageView giftImage;
	private PublishSendView sendView;
	/**
	 * Null until the first gift-info response arrives; while null, next treats any paid gift as
	 * unaffordable.
	 */
	private MMPBMsg.MMCheckBeforeGiftRes giftRes;
	private String action_id, album_name;
	private String type = "0";// 0为普通动作赠送礼物，1为相册赠送礼物
	private MMPBMsg.MMSimpleUserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portray_gift_list_activity);
		setTitle("赠送礼物");
		setBack();
		action_id = getIntent().getStringExtra("actionId");
		album_name = getIntent().getStringExtra("album_name");
		// setNoticeLayout reads this object without a null check, so callers pass the "owner"
		// extra.
		user = (MMPBMsg.MMSimpleUserInfo) getIntent().getSerializableExtra("owner");
		type = getIntent().getStringExtra("type");

		// A missing extra yields null, and onSend compares this.type with equals, so it is set to
		// the ordinary-action value here.
		if (type == null) {
			type = "0";
		}

		// Starts the inventory request; its callback writes into giftList and giftTitler, which
		// are looked up further down in this method.
		getMyGiftInfo();
		setNoticeLayout();

		giftList = (GiftScrollView) findViewById(R.id.giftList);
		giftList.setOnGiftSelectedListener(this);
		giftName = (TextView) findViewById(R.id.giftName);
		giftCount = (TextView) findViewById(R.id.giftCount);
		giftCount.setOnClickListener(this);
		overlay = findViewById(R.id.overlay);
		overlay.setOnClickListener(this);
		next = findViewById(R.id.next);
		next.setOnClickListener(this);

		giftCountList = (ListView) findViewById(R.id.giftCountList);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.gift_count_list_item, labels);
		giftCountList.setAdapter(adapter);
		giftCountList.setOnItemClickListener(this);

		// The confirm menu and the count list share the same overlay view.
		giftConfirmMenu = new PopBottomMenuView(findViewById(R.id.container),
				overlay);
		giftConfirmMenu.setColumns(1);
		View view = View.inflate(this, R.layout.invite_gift_confirm_menu_view,
				null);
		giftTitle = (TextView) view.findViewById(R.id.giftTitle);
		giftCost = (TextView) view.findViewById(R.id.giftCost);
		giftImage = (ImageView) view.findViewById(R.id.giftImage);
		giftTitler = (TextView) view.findViewById(R.id.giftTitler);

		// The send-only input inside the confirm menu; pressing send there calls onSend with the
		// typed message as bytes.
		sendView = new PublishSendView(view);
		sendView.clearBackground();
		sendView.setOnlySendView();
		sendView.setOnSendListener(this);
		sendView.setHint("点击输入送礼赠言");
		giftConfirmMenu.addMenuItem(view);
	}

	/**
	 * Requests inventory for action_id and type; on success it gives free-gift stock to the gift
	 * strip, keeps giftRes for the coin check in next, and shows the naming-rights alert. It runs
	 * again after a successful recharge. Failures are only logged, which leaves giftRes unchanged.
	 */
	private void getMyGiftInfo() {
		MMGetGiftInfoGenerator gen = new MMGetGiftInfoGenerator(action_id, type);
		gen.sendRequest(this, new TcpCallback() {
			@Override
			public void onSuccess(Serializable obj) {
				giftRes = (MMPBMsg.MMCheckBeforeGiftRes) obj;
				giftList.setMyFree(giftRes.getInventoryList());

				// When someone already holds naming rights, the alert shows the holder and the
				// confirm menu gets a line naming their gift and quantity; otherwise the alert
				// shows the unclaimed text and that line is hidden.
				if (giftRes.hasTitle()) {
					showTitlerAlert(giftRes.getTitle());
					MMPBMsg.MMCheckBeforeGiftRes.title_info title = giftRes.getTitle();
					GiftDataEntity gift = GiftTools.getGift(title.getGiftId());
					giftTitler.setText(Html.fromHtml(String.format(
							diloag_titler_info,title.getNickname(), gift.name,
							title.getQuantity(), gift.unit)));
					giftTitler.setVisibility(View.VISIBLE);
				} else {
					showTitlerAlert(null);
					giftTitler.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				LogUtils.debug("giftinfo error :" + code + ":" + msg);
			}
		});
	}

	private void setNoticeLayout() {
		HttpImageView head = (HttpImageView) findViewById(R.id.head);
		TextView name = (TextView) findViewById(R.id.name);
		if (user.hasHeader()) {
			// The avatar is loaded only when the user has a header; the nickname is always set.
			String url = HttpUrls.getImageUrl(user.getHeader(), 0);
			ImageHandler.getInstance().setImageResource(url, 0, head,
					toString(), 100, true, false);
		}
		name.setText(user.getNickname());
	}

	/**
	 * Format arguments are the album name and then the holder's nickname; the content format takes
	 * gift name, quantity and unit, in that order.
	 */
	private final String titler_dialog_title = "“%s”冠名权由<font color='#fa83ec'>%s</font>拥有";
	private final String titled_content = "赠送礼品价值超过 <font color='#f57258'>“%s”%d%s</font>即可夺得本次拍摄冠名权，享受id紫名及写真内容水印特权。";

	/**
	 * Pass null to show the unclaimed message. With a holder whose gift id GiftTools cannot
	 * resolve, the dialog gets a title but no message.
	 */
	private void showTitlerAlert(MMPBMsg.MMCheckBeforeGiftRes.title_info titler) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		if (titler != null) {
			dialog.setTitle(Html.fromHtml(String.format(titler_dialog_title,
					album_name, titler.getNickname())));
			GiftDataEntity gift = GiftTools.getGift(titler.getGiftId());
			if (gift != null) {
				dialog.setMessage(Html.fromHtml(String.format(titled_content,
						gift.name, titler.getQuantity(), gift.unit)));
			}
		} else {
			dialog.setMessage("本次拍摄尚未冠名\n赠送礼物即可夺得本次拍摄冠名权，享受id紫名及写真内容水印特权。");
		}
		dialog.setNegativeButton("知道了", null);
		// The response can arrive after the user has left, and showing a dialog on a finishing
		// activity fails, so it is skipped then.
		if (!isFinishing()) {
			dialog.create().show();
		}
	}

	private void openGift() {
		giftCountList.setVisibility(View.VISIBLE);
		overlay.setVisibility(View.VISIBLE);
	}

	private void closeGift() {
		giftCountList.setVisibility(View.GONE);
		overlay.setVisibility(View.GONE);
	}

	/**
	 * Only VISIBLE and GONE are handled; an INVISIBLE list is left as it is.
	 */
	private void toggleGift() {
		if (giftCountList.getVisibility() == View.VISIBLE) {
			closeGift();
		} else if (giftCountList.getVisibility() == View.GONE) {
			openGift();
		}
	}

	/**
	 * Built once and reused, so countInput keeps the last typed value when the dialog is opened
	 * again.
	 */
	private void showCountDialog() {
		if (giftCountDialog == null) {
			giftCountDialog = new Dialog(this);
			giftCountDialog.setTitle("输入礼品数目");
			giftCountDialog.setContentView(R.layout.gift_count_input);
			countInput = (EditText) giftCountDialog.getWindow().findViewById(
					R.id.countInput);
			dialogOk = giftCountDialog.getWindow().findViewById(R.id.dialogOk);
			dialogCancel = giftCountDialog.getWindow().findViewById(
					R.id.dialogCancel);
			dialogCancel.setOnClickListener(this);
			dialogOk.setOnClickListener(this);
		}
		giftCountDialog.show();
	}
	
	private final String gift_title_label = "送出 “<font color='#f57258'>%s</font>”%d%s";
	private final String diloag_titler_info = "由<font color='#fa83ec'>%s</font>冠名,礼品：<font color='#f57258'>%s%d%s</font>";

	/**
	 * Fills the confirm menu from confirmGift and the current count. Cost is count times price
	 * truncated to an int, for example 3 gifts at 2.5 coins give 7. Free gifts hide the cost line
	 * and use a different background.
	 */
	private void showSelectGift() {
		// Non-numeric or empty text leaves count at 0.
		int count = 0;
		try {
			count = Integer.parseInt(giftCount.getText().toString());
		} catch (Exception e) {
		}

		giftTitle.setText(Html.fromHtml(String.format(gift_title_label, confirmGift.name,
				count, confirmGift.unit)));
		if (confirmGift.price > 0) {
			giftCost.setVisibility(View.VISIBLE);
			giftCost.setText("消耗" + (int) (count * confirmGift.price) + "金币");
		} else {
			giftCost.setVisibility(View.GONE);
		}

		if (confirmGift.price > 0) {
			giftImage.setBackgroundResource(R.drawable.gift_item_bg);
		} else {
			giftImage.setBackgroundResource(R.drawable.gift_free_item_bg);
		}
		giftImage.setImageResource(EmosTools
				.getEmosResByTag(confirmGift.imgName));
	}

	/**
	 * Uses request code 1, which onActivityResult matches to reload the balance after recharge.
	 */
	private void unAbleToBuyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("赠送礼品");
		builder.setMessage("你的账号余额不足，请充值后再赠送");
		builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(),
						ChargeListActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		if (v == giftCount) {// 礼品数目
			toggleGift();
		} else if (v == overlay) {
			closeGift();
		} else if (v == dialogCancel) {
			giftCountDialog.dismiss();
		} else if (v == dialogOk) {
			// An empty entry becomes "0", which next then rejects through its zero-count toast.
			giftCountDialog.dismiss();
			String label = countInput.getText().toString();
			if (label.trim().length() == 0) {
				label = "0";
			}
			giftCount.setText(label);
		} else if (v == next) {
			// Checks run in this order: a gift is chosen, the count is positive, then stock or
			// balance, and only then does the confirm menu open.
			int count = 0;
			try {
				count = Integer.parseInt(giftCount.getText().toString());
			} catch (Exception e) {
			}

			if (confirmGift != null) {
				if (count > 0) {
					if (confirmGift.price == 0f) {
						// Free gifts are limited by inventory: asking for 5 with a stock of 3
						// shows the not-enough toast and stops.
						if (confirmGift.count == 0 || confirmGift.count < count) {
							Toast.makeText(this, R.string.free_gift_not_enough,
									Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						// Paid gifts compare total cost with the fetched coin balance: 30 gifts at
						// 1 coin against 20 coins opens the recharge dialog.
						float coast = count * confirmGift.price;
						if (giftRes == null || coast > giftRes.getCoins()) {
							unAbleToBuyDialog();
							return;
						}
					}

					showSelectGift();
					if(!isFinishing()) giftConfirmMenu.show();
				} else {
					Toast.makeText(this, R.string.gift_count_could_not_zero,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请选择礼物", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 opens the custom-count dialog; other rows set a preset. The list closes in both
		// cases.
		if (parent == giftCountList) {
			if (position > 0) {
				giftCount.setText(String.valueOf(counts[position - 1]));
			} else if (position == 0) {
				showCountDialog();
			}
			closeGift();
		}
	}

	/**
	 * Created on first use and reused by every send.
	 */
	private ProgressDialog progress;

	private void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("正在发送请求，请稍候...");
		}
		progress.show();
	}

	@Override
	public void onSend(int type, ByteString data) {
		int count = 0;
		try {
			count = Integer.parseInt(giftCount.getText().toString());
		} catch (Exception e) {
		}
		showProgress();
		if (this.type.equals("0")) {
			SendGiftGenerator gen = new SendGiftGenerator(confirmGift.id,
					count, action_id, data.toStringUtf8());
			gen.sendRequest(this, new TcpCallback() {
				@Override
				public void onSuccess(Serializable obj) {
					progress.dismiss();
					MMPBMsg.MMGiftsRes res = (MMPBMsg.MMGiftsRes) obj;
					// Error code 0 closes the screen; any other code shows the recharge dialog.
					if (res.getErrorCode() == 0) {
						Toast.makeText(getApplicationContext(), "送礼成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						unAbleToBuyDialog();
					}
				}

				@Override
				public void onFailue(int code, String msg) {
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							"送礼失败[" + code + "]:" + msg, Toast.LENGTH_SHORT)
							.show();
				}
			});
		} else if (this.type.equals("1")) {
			AlbumSendGiftGenerator gen = new AlbumSendGiftGenerator(
					confirmGift.id, count, action_id, data.toStringUtf8());
			gen.sendRequest(this, new TcpCallback() {
				@Override
				public void onSuccess(Serializable obj) {
					progress.dismiss();
					MMPBMsg.MMGiftsRes res = (MMPBMsg.MMGiftsRes) obj;
					if (res.getErrorCode() == 0) {
						Toast.makeText(getApplicationContext(), "送礼成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						unAbleToBuyDialog();
					}
				}

				@Override
				public void onFailue(int code, String msg) {
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							"送礼失败[" + code + "]:" + msg, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	@Override
	public void onPreview(int type, ByteString data) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the recharge screen with RESULT_OK refreshes giftRes so the next coin
		// check sees the new balance.
		if (requestCode == 1 && resultCode == RESULT_OK) {// 从充值界面返回
			getMyGiftInfo();
		}
	}

	@Override
	public void onGiftSelected(GiftDataEntity gift) {
		giftName.setText(gift.name);
		confirmGift = gift;
	}

}
