/*
 * Displays another user's personal space. On creation it reads the target account from the
 * launching intent. If that account is the signed-in user's own, it hands off to a manager screen;
 * otherwise it requests the zone data over TCP. The single response object is kept in a field and
 * fed, in a fixed order, to builders that fill the header counts, party strip, album list,
 * thinking list, gift grid and history feed. One click handler routes every tappable view to a
 * detail screen, matching either by view identity or by view id plus the tag set while building;
 * follow and unfollow requests update the stored response and the button icon.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.msg.FollowGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.ZoneGenerator;
import com.evnoren.portray.PortraySingleActivity;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.GiftTools;
import com.evnoren.utils.TimeTools;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.HttpImageView;
import com.evnoren.views.VoiceView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;
import com.evnoren.zone.ZoneUserShowView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for fixed views and for every item it builds, so onClick
 * has to tell them apart by identity, id or tag.
 */
public class UserZoneActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created lazily on the first load and reused by later loads.
	 */
	private ProgressDialog progress;

	/**
	 * Account whose zone is shown, taken from the "actionId" extra; also handed to the album and
	 * thinking list screens when their bars are tapped.
	 */
	private String account;

	private LinearLayout selfPartyLayout;
	private LinearLayout cameraingLayout;
	private View albumingBar;
	private View thinkingBar;
	private LinearLayout thinkingLayout;
	private LinearLayout fansLayout;

	private LinearLayout stepsLayout;
	private TextView moreAlbum;
	private TextView moreThinking;
	private TextView fansBar;
	private TextView count_album;
	private TextView count_thinking;
	private TextView total_fans;
	private TextView level_money;
	private TextView level_charm;
	private ImageView toFollow;
	private View invite;
	private View toChat;
	private View fansTitle;
	private View stepTitle;

	/**
	 * Latest zone response, null until the first successful load. After a follow change it is
	 * replaced by a rebuilt copy, so the follow icon is always derived from this field.
	 */
	private MMPBMsg.MMZoneRes res;
	private View btnLayout;

	private ZoneUserShowView zoneView;

	private View selfPartyTitle;

	/**
	 * Pixel width of each party tile, computed in setPartyView from the screen width and the
	 * number of tiles.
	 */
	private int partyZoneWidth;

	private final String titlerLabel = "目前由<font color='#fa83ec'>%s</font>冠名";
	private final String rankLabel = "第%s名";
	private final String count_label = "作品数量：%d\n评论数量：%d\n收到的赞：%d";
	private final String more_label = "更多(%d)";
	private final String total_gift_label = "ta收到的礼品：%d次";
	private final String new_album_label = "更新了写真集：<font color='#689bae'>%s</font>。";
	private final String invite_album_label = "应邀更新了写真集：<font color='#689bae'>%s</font>。";
	private final String thinking_album_label = "考虑拍摄写真集：<font color='#689bae'>%s</font>。";
	private final String like_uesr_label = "对<font color='#0c4459'>%s</font>的作品点赞。";
	private final String follow_uesr_label = "关注了<font color='#0c4459'>%s</font>。";
	private final String send_gift_label = "在<font color='#0c4459'>%s</font>的写真集“%s”中赠送了礼物：<font color='#7276bc'>%s%d%s</font>";
	private final String charm_up_label = "魅力值升级了！达到了魅力<font color='#00f'>%d级</font>";
	private final String money_up_label = "财富值升级了！达到了财富<font color='#00f'>%d级</font>";
	private final String attend_party_label = "参加了自拍party：%s";
	private final String party_vote_label = "为<font color='#0c4459'>%s</font>的参赛作品投票";
	private final String count_album_label = "%d写真";
	private final String count_thinking_label = "%d考虑拍";
	private final String total_fans_label = "%d粉丝";
	private final String level_money_laebl = "LV.%d财富";
	private final String level_charm_label = "LV.%d魅力";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_activity);
		setBack();
		setTitle("个人空间");
		account = getIntent().getStringExtra("actionId");
		// A signed-in user opening their own zone gets the manager screen instead. The return
		// skips view binding and loading because this activity is finishing. When nobody is signed
		// in the check falls through, and loadData shows nothing until onLoginResult runs.
		if (MengApplication.isUserEnable()
				&& account.equals(MengApplication.getMMAccount())) {
			Intent intent = new Intent(this, UserZoneManagerActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		zoneView = new ZoneUserShowView(findViewById(R.id.zoneView));

		selfPartyLayout = (LinearLayout) findViewById(R.id.selfPartyLayout);
		cameraingLayout = (LinearLayout) findViewById(R.id.cameraingLayout);
		albumingBar = findViewById(R.id.albumingBar);
		thinkingBar = findViewById(R.id.thinkingBar);
		thinkingLayout = (LinearLayout) findViewById(R.id.thinkingLayout);
		fansLayout = (LinearLayout) findViewById(R.id.fansLayout);

		stepsLayout = (LinearLayout) findViewById(R.id.stepsLayout);
		moreAlbum = (TextView) findViewById(R.id.moreAlbum);
		moreThinking = (TextView) findViewById(R.id.moreThinking);
		fansBar = (TextView) findViewById(R.id.fansBar);
		count_album = (TextView) findViewById(R.id.countAlbum);
		count_album.setOnClickListener(this);
		count_thinking = (TextView) findViewById(R.id.countThinking);
		count_thinking.setOnClickListener(this);
		total_fans = (TextView) findViewById(R.id.totalFans);
		level_money = (TextView) findViewById(R.id.levelMoney);
		level_charm = (TextView) findViewById(R.id.levelCharm);
		invite = findViewById(R.id.invite);
		toChat = findViewById(R.id.toChat);
		toFollow = (ImageView) findViewById(R.id.toFollow);
		fansTitle = findViewById(R.id.fansTitle);
		stepTitle = findViewById(R.id.stepTitle);
		btnLayout = findViewById(R.id.btnLayout);
		selfPartyTitle = findViewById(R.id.selfPartyTitle);

		toFollow.setOnClickListener(this);
		toChat.setOnClickListener(this);
		invite.setOnClickListener(this);
		thinkingBar.setOnClickListener(this);
		albumingBar.setOnClickListener(this);
		thinkingLayout.setOnClickListener(this);
		fansTitle.setOnClickListener(this);

		// Must run after every view field is bound, because the response callback writes to those
		// views.
		loadData();

	}

	/**
	 * Keeps one dialog for the activity's lifetime, so a repeated load, such as after login, does
	 * not stack dialogs.
	 */
	private void showProgres() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("正在加载中...");
		}
		progress.show();
	}

	/**
	 * Sends the request only while a user is signed in; otherwise onLoginResult calls this again
	 * once login completes.
	 */
	private void loadData() {
		if (MengApplication.isUserEnable()) {
			showProgres();
			ZoneGenerator gen = new ZoneGenerator(account);
			gen.sendRequest(this, new TcpCallback() {
				@Override
				public void onSuccess(Serializable obj) {
					// Dismissed before anything else so the dialog closes whatever the response
					// holds.
					progress.dismiss();
					res = (MMPBMsg.MMZoneRes) obj;
					// The button row becomes visible even when the response is null; only the
					// content below depends on res.
					btnLayout.setVisibility(View.VISIBLE);
					if (res != null) {

						MMPBMsg.MMUserInfo userInfo = res.getUserInfo();

						setTitle(userInfo.getNickname() + "的空间");

						zoneView.setUserInfo(userInfo);

						count_album.setText(String.format("%d写真",
								res.getTotalAlbums()));
						// A count view is disabled at zero, so its click, which opens a list
						// screen, cannot fire for an empty list.
						count_album.setEnabled(res.getTotalAlbums() > 0);
						count_thinking.setText(String.format("%d考虑拍",
								res.getTotalThinkings()));
						count_thinking.setEnabled(res.getTotalThinkings() > 0);
						total_fans.setText(String.format("%d粉丝",
								userInfo.getTotalFollowers()));
						level_money.setText(String.format("LV.%d财富",
								userInfo.getTreasureLevel()));
						level_charm.setText(String.format("LV.%d魅力",
								userInfo.getCharmingLevel()));

						if (!res.getIsFollower()) {
							toFollow.setImageResource(R.drawable.cite_btn);
						} else {
							toFollow.setImageResource(R.drawable.cited_btn);
						}

						// These builders read res directly, so they must run after the assignment
						// above. Each one hides its own section when its list is empty.
						setPartyView();
						setCameraing();
						setThinking();
						setFans();
						setStepsLayout();
					}
				}

				@Override
				public void onFailue(int code, String msg) {
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							"加载失败[" + code + "]:" + msg, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	/**
	 * Builds one tile per distinct party in the response, sized so the tiles and their 5-pixel
	 * gaps span the screen width.
	 */
	private void setPartyView() {

		if (res.getPartiesCount() > 0) {
			// count is the number of distinct action ids in the list. The loop below renders the
			// first entry of each action id in list order.
			int count = 0;
			List<String> actionIds = new ArrayList<String>();
			List<MMPBMsg.PartyListData> distinctParties = new ArrayList<MMPBMsg.PartyListData>();
			for (int i = 0; i < res.getPartiesCount(); i++) {
				MMPBMsg.PartyListData party = res.getParties(i);
				// indexOf compares with equals, so a repeated action id keeps only its first
				// occurrence; the lookup is linear for each entry.
				if (!(actionIds.indexOf(party.getActionId()) != -1)) {
					actionIds.add(party.getActionId());
					distinctParties.add(party);
					count += 1;
				}
			}
			// at least two slots wide, even with a single party
			int showCount = count;
			if (showCount < 2)
				showCount = 2;
			selfPartyLayout.setVisibility(View.VISIBLE);
			selfPartyTitle.setVisibility(View.VISIBLE);
			// Leaves five pixels for each of showCount + 1 gaps. On a 720-pixel screen with one
			// party, showCount is 2 and the width is (720 - 15) / 2 = 352; with three parties it
			// is (720 - 20) / 3 = 233.
			partyZoneWidth = (MengApplication.screen_width - 5 * (showCount + 1))
					/ showCount;
			for (int i = 0; i < count; i++) {
				MMPBMsg.PartyListData party = distinctParties.get(i);
				View item = View
						.inflate(this, R.layout.zone_self_party_item, null);
				// onClick parses this action id tag into the party id for PartyHomeActivity.
				item.setTag(party.getActionId());
				item.setOnClickListener(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						partyZoneWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only tiles after the first get a left margin, which produces the gaps between
				// tiles.
				if (i > 0) {
					params.leftMargin = 5;
				}
				item.setLayoutParams(params);

				MMPBMsg.MMImageInfo imageInfo = party.getImage();
				HttpImageView party_image = (HttpImageView) item
						.findViewById(R.id.party_image);
				String url = HttpUrls.getImageUrl(imageInfo, 360);
				ImageHandler.getInstance().setImageResource(url, 0, party_image,
						getTag());

				TextView party_name = (TextView) item
						.findViewById(R.id.party_name);
				party_name.setText(party.getName());
				TextView party_like = (TextView) item
						.findViewById(R.id.party_like);
				party_like.setText(party.getTotalVotes() + "");
				TextView party_rank = (TextView) item
						.findViewById(R.id.party_rank);
				party_rank.setText(String.format("第%s名", party.getRanking()));

				selfPartyLayout.addView(item);
			}
		} else {
			selfPartyLayout.setVisibility(View.GONE);
			selfPartyTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds one view per album in the response, with a divider between consecutive items. It hides
	 * the album bar and list when there are none.
	 */
	private void setCameraing() {
		if (res.getAlbumsCount() > 0) {
			// The label shows the total album count, which can exceed the number of albums listed
			// here.
			moreAlbum.setText(String.format("更多(%d)", res.getTotalAlbums()));
			for (int i = 0; i < res.getAlbumsCount(); i++) {
				if (i > 0) {
					View view = View.inflate(this, R.layout.zone_line, null);
					cameraingLayout.addView(view);
				}
				MMPBMsg.AlubmListData albuminfo = res.getAlbums(i);
				View item;
				// Even positions use the left-hand layout and odd ones the right-hand layout, so
				// items alternate down the list.
				if (i % 2 == 0) {
					item = View.inflate(this,
							R.layout.zone_cameraing_item_left, null);
				} else {
					item = View.inflate(this,
							R.layout.zone_cameraing_item_right, null);
				}
				// onClick's album_item branch reads this tag to open PortrayDetailActivity.
				item.setTag(albuminfo.getActionId());
				item.setOnClickListener(this);

				HttpImageView cameraing_img = (HttpImageView) item
						.findViewById(R.id.cameraing_img);
				String url = HttpUrls.getImageUrl(albuminfo.getImage(), 360);
				ImageHandler.getInstance().setImageResource(url, 0,
						cameraing_img, toString());
				TextView partyName = (TextView) item
						.findViewById(R.id.partyName);
				partyName.setText("正在拍摄：" + albuminfo.getAlbumName());

				TextView titler = (TextView) item.findViewById(R.id.titler);
				// Owner text is set only for a non-blank owner name; otherwise the layout's own
				// text stays.
				if (albuminfo.hasOwnerName()
						&& albuminfo.getOwnerName().trim().length() > 0) {
					titler.setText(Html.fromHtml(String.format(
							"目前由<font color='#fa83ec'>%s</font>冠名",
							albuminfo.getOwnerName())));
				}
				TextView countView = (TextView) item
						.findViewById(R.id.countView);
				String count = String.format(
						"作品数量：%d\n评论数量：%d\n收到的赞：%d",
						albuminfo.getTotalPhotos(),
						albuminfo.getTotalComments(),
						albuminfo.getAlbumTotalLikes());
				countView.setText(count);

				VoiceView cameraing_signature = (VoiceView) item
						.findViewById(R.id.cameraing_signature);

				// The description string is converted to UTF-8 bytes and parsed as a MultiData
				// message for the voice view. If parsing fails, the stack trace is printed, the
				// view gets no data, and the item is still added.
				try {
					cameraing_signature.setData(MMPBMsg.MultiData.parseFrom(ByteString
							.copyFromUtf8(albuminfo.getDesc())));
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				cameraingLayout.addView(item);
			}
		} else {
			cameraingLayout.setVisibility(View.GONE);
			albumingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the thinking list like the album list, with dividers between items. Each item shows
	 * its album title, its titler's nickname, an optional message and an optional gift line; the
	 * section is hidden when the response has no invitations.
	 */
	private void setThinking() {
		if (res.getInvitationsCount() > 0) {
			moreThinking.setText(String.format("更多(%d)",
					res.getTotalThinkings()));
			for (int i = 0; i < res.getInvitationsCount(); i++) {
				if (i > 0) {
					View view = View.inflate(this, R.layout.zone_line, null);
					thinkingLayout.addView(view);
				}
				MMPBMsg.ThinkingListData invitationInfo = res.getInvitations(i);
				View item = View.inflate(this, R.layout.zone_thinking_item,
						null);
				item.setTag(invitationInfo.getActionId());
				item.setOnClickListener(this);
				HttpImageView thinking_img = (HttpImageView) item
						.findViewById(R.id.thinking_img);
				MMPBMsg.MMImageInfo imageInfo = invitationInfo.getImage();
				String url = HttpUrls.getImageUrl(imageInfo, 360);
				ImageHandler.getInstance().setImageResource(url, 0,
						thinking_img, toString());
				TextView thinking_invite_name = (TextView) item
						.findViewById(R.id.thinking_invite_name);
				thinking_invite_name.setText(invitationInfo.getAlbumTitle());
				TextView titler = (TextView) item.findViewById(R.id.titler);
				// Unlike the album list, the titler text here is set without checking that a name
				// is present.
				titler.setText(Html.fromHtml(String.format(
						"目前由<font color='#fa83ec'>%s</font>冠名", invitationInfo
								.getTitler().getNickname())));

				TextView thinking_invite_label = (TextView) item
						.findViewById(R.id.thinking_invite_label);
				if (invitationInfo.hasMessage()) {
					thinking_invite_label.setText(invitationInfo.getMessage());
				}
				TextView giftView = (TextView) item.findViewById(R.id.giftView);
				// The gift line is built only when a gift id is present and the quantity is
				// positive.
				if (invitationInfo.hasGiftId()
						&& invitationInfo.getGiftQuantity() > 0) {

					SpannableStringBuilder builder = new SpannableStringBuilder();
					builder.append(invitationInfo.getTitler().getNickname());
					ForegroundColorSpan nameColor = new ForegroundColorSpan(
							0xFFFA83EC);// 设置前景色为洋红色
					// At this point the builder holds only the nickname, so this span colours just
					// the name.
					builder.setSpan(nameColor, 0, builder.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.append("赠送");
					// start marks where the gift text begins, after the nickname and the fixed
					// word. The second span therefore colours only gift name, quantity and unit.
					// For example, nickname "Ann" gets span 0..3 and the two-character word ends
					// at 5; gift "Rose" with quantity 2 and unit "x" is then coloured over 5..11.
					int start = builder.length();
					GiftDataEntity gift = GiftTools.getGift(invitationInfo
							.getGiftId());
					builder.append(gift.name);
					builder.append("" + invitationInfo.getGiftQuantity());
					builder.append(gift.unit);
					ForegroundColorSpan giftColor = new ForegroundColorSpan(
							0xFFF57258);
					builder.setSpan(giftColor, start, builder.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					giftView.setText(builder);
				}

				thinkingLayout.addView(item);
			}
		} else {
			thinkingBar.setVisibility(View.GONE);
			thinkingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the total gift label, then lays out the contributions in rows of five square items; the
	 * section is hidden when there are none.
	 */
	private void setFans() {
		fansBar.setText(String.format("ta收到的礼品：%d次", res.getTotalGiftTimes()));
		if (res.getContributionsCount() > 0) {
			// Cleared first, so a reload builds fresh rows instead of finding old ones by tag.
			fansLayout.removeAllViews();
			for (int i = 0; i < res.getContributionsCount(); i++) {
				MMPBMsg.MMZoneRes.gift_info giftInfo = res.getContributions(i);
				// five gift items per row
				int tag = i / 5;
				// Rows are looked up by an Integer tag equal to i / 5, so a row is created when
				// its first item arrives. Item 7 has tag 1 and lands in the second row, which was
				// created at item 5.
				LinearLayout line = (LinearLayout) fansLayout
						.findViewWithTag(tag);
				if (line == null) {
					line = new LinearLayout(getApplicationContext());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					line.setLayoutParams(params);
					line.setTag(tag);
					fansLayout.addView(line);
				}
				// Each square is a fifth of the screen width, e.g. 720 / 5 = 144 pixels; integer
				// division drops any remainder.
				int width = MengApplication.screen_width / 5;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, width);
				View giftItem = View.inflate(getApplicationContext(),
						R.layout.zone_gift_item, null);
				giftItem.setLayoutParams(params);
				ImageView image = (ImageView) giftItem.findViewById(R.id.image);
				GiftDataEntity gift = GiftTools.getGift(giftInfo.getGiftId());
				image.setImageResource(gift.getImageRes());

				HttpImageView head = (HttpImageView) giftItem
						.findViewById(R.id.head);
				// The sender's head image is loaded only when the contribution names a sender.
				if (giftInfo.hasFromUser()) {
					String url = HttpUrls.getImageUrl(giftInfo.getFromUser()
							.getHeader(), 0);
					ImageHandler.getInstance().setImageResource(url, 0, head,
							toString(), 50, true);
				}

				line.addView(giftItem);
			}
		} else {
			fansTitle.setVisibility(View.GONE);
			fansLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the history feed. Each entry adds an item followed by a divider, with text and image
	 * chosen by the entry's type; the feed and its title are hidden when the history is empty.
	 */
	private void setStepsLayout() {
		if (res.getHistoryCount() > 0) {
			for (int i = 0; i < res.getHistoryCount(); i++) {
				MMPBMsg.HistoryListData history = res.getHistory(i);
				View item = View.inflate(this, R.layout.zone_step_item, null);
				stepsLayout.addView(item);
				View divider = View.inflate(this, R.layout.zone_line, null);
				stepsLayout.addView(divider);
				TextView time = (TextView) item.findViewById(R.id.time);
				time.setText(TimeTools.getFeedTimeLabel(history
						.getCreateTimestamp()));
				AlbumImageView image = (AlbumImageView) item
						.findViewById(R.id.image);
				TextView describe = (TextView) item.findViewById(R.id.describe);
				TextView level = (TextView) item.findViewById(R.id.level);
				// Stays null for entries without an image, and each image branch below checks for
				// that before loading.
				String url = null;
				if (history.hasImage()) {
					url = HttpUrls.getImageUrl(history.getImage(), 0);
				}

				// The whole history object is the tag; onClick casts it back and chooses a
				// destination by type.
				item.setTag(history);
				item.setOnClickListener(this);

				// Types 1 to 4 load the image with an extra argument of 100 and put param1 into
				// the label. Type 5 describes a gift looked up from param3. Types 6 to 8 clear the
				// image background before loading. Types 9 and 10 hide the image and show the
				// level from param3. Any other type leaves the item showing only its time.
				switch (history.getType()) {
				case 1:

					if (url != null) {
						ImageHandler.getInstance().setImageResource(url, 0,
								image, toString(), 100);
					}
					describe.setText(Html.fromHtml(String.format(
							"更新了写真集：<font color='#689bae'>%s</font>。",
							history.getParam1())));
					break;
				case 2:

					if (url != null) {
						ImageHandler.getInstance().setImageResource(url, 0,
								image, toString(), 100);
					}
					describe.setText(Html.fromHtml(String.format(
							"应邀更新了写真集：<font color='#689bae'>%s</font>。",
							history.getParam1())));
					break;
				case 3:

					if (url != null) {
						ImageHandler.getInstance().setImageResource(url, 0,
								image, toString(), 100);
					}
					describe.setText(Html.fromHtml(String.format(
							"考虑拍摄写真集：<font color='#689bae'>%s</font>。",
							history.getParam1())));
					break;
				case 4:

					if (url != null) {
						ImageHandler.getInstance().setImageResource(url, 0,
								image, toString(), 100);
					}
					describe.setText(Html.fromHtml(String.format(
							"对<font color='#0c4459'>%s</font>的作品点赞。",
							history.getParam1())));
					break;
				case 5:
					GiftDataEntity gift = GiftTools.getGift(history
							.getParam3());
					// When the gift lookup returns null, the item gets neither image nor
					// description.
					if (gift != null) {
						image.setBackgroundResource(R.drawable.gift_item_bg);
						image.setImageResource(gift.getImageRes());
						// Fills in the album owner from param1, the album title from param4, and
						// the gift name, the quantity from param5 and the gift unit.
						describe.setText(Html
								.fromHtml(String
										.format("在<font color='#0c4459'>%s</font>的写真集“%s”中赠送了礼物：<font color='#7276bc'>%s%d%s</font>",
												history.getParam1(),
												history.getParam4(),
												gift.name, history.getParam5(),
												gift.unit)));

					}
					break;
				case 6:
					if (url != null) {
						image.setBackgroundResource(0);
						ImageHandler.getInstance().setImageResource(url, 0,
								image, toString());
					}
					describe.setText(Html.fromHtml(String.format(
							"为<font color='#0c4459'>%s</font>的参赛作品投票",
							history.getParam1())));
					break;
				case 7:
					if (url != null) {
						image.setBackgroundResource(0);
						ImageHandler.getInstance().setImageResource(url, 0,
								image, toString());
					}
					describe.setText(Html.fromHtml(String.format(
							"参加了自拍party：%s", history.getParam1())));
					break;
				case 8: {
					if (url != null) {
						image.setBackgroundResource(0);
						ImageHandler.getInstance().setImageResource(url, 0,
								image, toString(), 100, true);
					}
					describe.setText(Html.fromHtml(String.format(
							"关注了<font color='#0c4459'>%s</font>。",
							history.getParam1())));
					break;
				}
				case 9: {
					describe.setText(Html.fromHtml(String.format(
							"魅力值升级了！达到了魅力<font color='#00f'>%d级</font>",
							history.getParam3())));
					level.setText("LV" + history.getParam3());
					image.setVisibility(View.GONE);
					level.setVisibility(View.VISIBLE);
					break;
				}
				case 10: {
					describe.setText(Html.fromHtml(String.format(
							"财富值升级了！达到了财富<font color='#00f'>%d级</font>",
							history.getParam3())));
					image.setVisibility(View.GONE);
					level.setVisibility(View.VISIBLE);
					level.setText("LV" + history.getParam3());
					break;
				}
				}
			}
		} else {
			stepsLayout.setVisibility(View.GONE);
			stepTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Fixed views are matched by identity first, then built items are matched by view id; in both
	 * cases the tags set while building supply the target.
	 */
	@Override
	public void onClick(View v) {
		if (v == albumingBar) {
			Intent intent = new Intent(this, UserAlbumListActivity.class);
			intent.putExtra("account", account);
			startActivity(intent);
		} else if (v == thinkingBar) {
			Intent intent = new Intent(this, UserThinkingListActivity.class);
			intent.putExtra("account", account);
			startActivity(intent);
		} else if (v == invite) {
			// Passes the shown user's header, account and nickname to the invite screen as one
			// simple-user message.
			MMPBMsg.MMSimpleUserInfo.Builder owner = MMPBMsg.MMSimpleUserInfo.newBuilder();
			owner.setHeader(res.getUserInfo().getHeader());
			owner.setMmAccount(res.getUserInfo().getMmAccount());
			owner.setNickname(res.getUserInfo().getNickname());
			Intent intent = new Intent(this, InviteNewPortrayActivity.class);
			intent.putExtra("owner", owner.build());
			startActivity(intent);
		} else if (v.getId() == R.id.album_item) {
			if (v.getTag() != null) {
				String actionId = v.getTag().toString();
				Intent intent = new Intent(this, PortrayDetailActivity.class);
				intent.putExtra("actionId", actionId);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.thinking_item) {
			if (v.getTag() != null) {
				String actionId = v.getTag().toString();
				Intent intent = new Intent(this, InviteDetailActivity.class);
				intent.putExtra("actionId", actionId);
				startActivity(intent);
			}
		} else if (v == toChat) {
			MMPBMsg.MMSimpleUserInfo.Builder user = MMPBMsg.MMSimpleUserInfo.newBuilder();
			user.setMmAccount(res.getUserInfo().getMmAccount());
			user.setNickname(res.getUserInfo().getNickname());
			// Header is copied only when the response carries one.
			if (res.getUserInfo().hasHeader()) {
				user.setHeader(res.getUserInfo().getHeader());
			}
			Intent intent = new Intent(this, ChatRoomActivity.class);
			intent.putExtra("user", user.build());
			startActivity(intent);
		} else if (v == toFollow) {
			// Sends a follow or an unfollow request depending on the current state in res, so each
			// tap toggles it.
			if (res != null) {
				if (!res.getIsFollower())
					toFollow();
				else
					toNotFollow();
			}
		} else if (v == fansTitle) {
			if (res == null) {
				return;
			}
			Intent intent = new Intent(this, FansRankActivity.class);
			MMPBMsg.MMSimpleUserInfo.Builder user = MMPBMsg.MMSimpleUserInfo.newBuilder();
			user.setMmAccount(res.getUserInfo().getMmAccount());
			user.setNickname(res.getUserInfo().getNickname());
			if (res.getUserInfo().hasHeader()) {
				user.setHeader(res.getUserInfo().getHeader());
			}
			intent.putExtra("user", user.build());
			startActivity(intent);
		} else if (v == count_album) {
			if (res == null) {
				return;
			}
			Intent intent = new Intent(this, UserAlbumListActivity.class);
			intent.putExtra("account", res.getUserInfo().getMmAccount());
			startActivity(intent);
		} else if (v == count_thinking) {
			if (res == null) {
				return;
			}
			Intent intent = new Intent(this, UserThinkingListActivity.class);
			intent.putExtra("account", res.getUserInfo().getMmAccount());
			startActivity(intent);
		} else if (v.getId() == R.id.step) {

			// Tag set in setStepsLayout; the type decides which screen opens.
			MMPBMsg.HistoryListData history = (MMPBMsg.HistoryListData) v.getTag();

			switch (history.getType()) {
			case 1: {
				Intent intent = new Intent(this, PortrayDetailActivity.class);
				intent.putExtra("actionId", history.getActionId());
				startActivity(intent);
				break;
			}
			case 2: {
				Intent intent = new Intent(this, PortrayDetailActivity.class);
				intent.putExtra("actionId", history.getActionId());
				startActivity(intent);
				break;
			}
			case 3: {
				Intent intent = new Intent(this, InviteDetailActivity.class);
				intent.putExtra("actionId", history.getActionId());
				startActivity(intent);
				break;
			}
			case 4: {
				Intent intent = new Intent(this, PortraySingleActivity.class);
				intent.putExtra("actionId", history.getActionId());
				startActivity(intent);
				break;
			}
			case 5: {
				// Types 5 and 8 open another zone, with the entry's action id as the account; if
				// that is the signed-in user's own account, the new activity redirects to the
				// manager screen.
				Intent intent = new Intent(this, UserZoneActivity.class);
				intent.putExtra("actionId", history.getActionId());
				startActivity(intent);
				break;
			}
			case 6: {
				Intent intent = new Intent(this, PartyHomeActivity.class);
				// For party entries the action id must hold a decimal integer, which becomes the
				// party id.
				intent.putExtra("partyId",
						Integer.parseInt(history.getActionId()));
				startActivity(intent);
				break;
			}
			case 7: {
				Intent intent = new Intent(this, PartyHomeActivity.class);
				intent.putExtra("partyId",
						Integer.parseInt(history.getActionId()));
				startActivity(intent);
				break;
			}
			case 8: {
				Intent intent = new Intent(this, UserZoneActivity.class);
				intent.putExtra("actionId", history.getActionId());
				startActivity(intent);
				break;
			}
			}
		} else if (v.getId() == R.id.partyItem) {
			// The tag comes from setPartyView. The zone's account is passed along with the party
			// id.
			String actionId = v.getTag().toString();
			Intent intent = new Intent(this, PartyHomeActivity.class);
			intent.putExtra("partyId", Integer.parseInt(actionId));
			intent.putExtra("currentAccount", res.getUserInfo().getMmAccount());
			startActivity(intent);
		}

	}

	/**
	 * Picks the button icon from the follow flag in res.
	 */
	private void setFollowState() {
		if (!res.getIsFollower()) {
			toFollow.setImageResource(R.drawable.cite_btn);
		} else {
			toFollow.setImageResource(R.drawable.cited_btn);
		}
	}

	/**
	 * Shows the followed icon before the response arrives, and disables the button so no second
	 * request starts while this one is pending. The second constructor argument is 0 here and 1 in
	 * toNotFollow.
	 */
	private void toFollow() {
		toFollow.setClickable(false);
		toFollow.setImageResource(R.drawable.cited_btn);
		FollowGenerator gen = new FollowGenerator(res.getUserInfo()
				.getMmAccount(), 0);
		gen.sendRequest(this, new TcpCallback() {
			@Override
			public void onSuccess(Serializable obj) {
				toFollow.setClickable(true);
				MMPBMsg.MMFollowRes followRes = (MMPBMsg.MMFollowRes) obj;
				// On error code 0 the flag is flipped through a builder, since the response
				// message is rebuilt rather than edited. Any other code leaves res unchanged, and
				// setFollowState restores the icon to match it.
				if (followRes.getErrorCode() == 0) {
					MMPBMsg.MMZoneRes.Builder builder = res.toBuilder();
					builder.setIsFollower(!res.getIsFollower());
					res = builder.build();
				}
				setFollowState();

			}

			@Override
			public void onFailue(int code, String msg) {
				// On a failed request the icon reverts to not-followed; res is untouched.
				toFollow.setClickable(true);
				toFollow.setImageResource(R.drawable.cite_btn);
			}
		});
	}

	/**
	 * Mirror of toFollow. It shows the not-followed icon at once, sends mode 1, flips the flag on
	 * error code 0, and restores the followed icon on failure.
	 */
	private void toNotFollow() {
		toFollow.setClickable(false);
		toFollow.setImageResource(R.drawable.cite_btn);
		FollowGenerator gen = new FollowGenerator(res.getUserInfo()
				.getMmAccount(), 1);
		gen.sendRequest(this, new TcpCallback() {
			@Override
			public void onSuccess(Serializable obj) {
				toFollow.setClickable(true);
				MMPBMsg.MMFollowRes followRes = (MMPBMsg.MMFollowRes) obj;
				if (followRes.getErrorCode() == 0) {
					MMPBMsg.MMZoneRes.Builder builder = res.toBuilder();
					builder.setIsFollower(!res.getIsFollower());
					res = builder.build();
				}
				setFollowState();

			}

			@Override
			public void onFailue(int code, String msg) {
				toFollow.setClickable(true);
				toFollow.setImageResource(R.drawable.cited_btn);
			}
		});
	}

	@Override
	public void onLoginResult() {
		super.onLoginResult();
		if (MengApplication.isUserEnable()
				&& account.equals(MengApplication.getMMAccount())) {
			Intent intent = new Intent(this, UserZoneManagerActivity.class);
			startActivity(intent);
			finish();
			return;
		} else {
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
