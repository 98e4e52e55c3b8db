/*
 * Shows one party's home screen. It sends a TCP request keyed by the partyId and currentAccount
 * taken from the launching Intent, then fills the poster, a featured current entry and up to ten
 * ranked slots. onCreate calls initView, which binds views and helpers and then calls getData. The
 * success callback stores the response in res, and onClick ignores every click until res is
 * non-null. Status 1 from the response starts the attend-icon animation, and status 2 greys out
 * the rules and invite buttons. Clicks open other party screens with partyId, status and the
 * user's own image, open the share menu or vote dialog, or send a follow request and reload.
 */
package com.evnoren.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.FollowGenerator;
import com.evnoren.msg.GetPartyTop10Generator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MMPBMsg.AttendedInfo;
import com.evnoren.msg.MMPBMsg.MMPartyRes;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.ConstellationUtils;
import com.evnoren.utils.PartyAttendBtnTools;
import com.evnoren.utils.SharePopMenuView;
import com.evnoren.utils.VoteDialogTools;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.FullImageView;
import com.evnoren.views.HeadImageView;
import com.evnoren.views.NickTextView;
import com.evnoren.views.VoiceView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;

public class PartyHomeActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Read from the "partyId" extra, defaulting to 0 when absent; sent with every data request and
	 * forwarded to each child screen opened from onClick.
	 */
	private int partyId;
	/**
	 * Last successful response; it stays null until the first callback succeeds, and onClick
	 * returns at once while it is null.
	 */
	private MMPartyRes res;
	private FullImageView topView;
	private TextView morePartyActor;
	private View moreActorItem;
	/**
	 * Copied from res on each load; the code treats 1 as running (plays the animation) and 2 as
	 * ended (greys out controls and hides the attend button).
	 */
	private int status;
	private View attendBtn, attendIcon, current_item, overlay;
	private TextView rules, inviteFriend;
	private SharePopMenuView shareMenu;
	private VoteDialogTools voteTools;
	/**
	 * Format for the attendee total, e.g. an attended total of 25 is shown as "25人".
	 */
	private final String more_attend_label = "%d人";
	private Drawable maleDraw, femaleDraw, otherGenderDraw;
	/**
	 * Starts as the Intent extra; after onActivityResult with request code 1 and RESULT_OK it is
	 * replaced by MengApplication.getMMAccount() before the reload.
	 */
	private String currentAccount;
	/**
	 * Slot i is bound to noview(i+1) and opens the top-10 list at position i; ten slots, so at
	 * most ten entries are shown however many the response holds.
	 */
	private FrameLayout views[] = new FrameLayout[10];
	private PartyAttendBtnTools attendTools;
	/**
	 * Created lazily by showProgress and then reused, so its non-null state also tells getData
	 * that the first load has already shown it.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView runs findViewById, and partyId/currentAccount
		// must be read before initView because initView ends with the first getData call.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.party_home_activity);
		setBack();
		setTitle("party");
		partyId = getIntent().getIntExtra("partyId", 0);
		currentAccount = getIntent().getStringExtra("currentAccount");
		initView();
	}

	/**
	 * Reuses a single dialog so repeated calls do not stack new dialogs on top of each other.
	 */
	private void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("加载数据中...");
		}
		progress.show();
	}

	/**
	 * Binds every view and helper before the closing getData call, because the response callback
	 * writes into these fields and would hit null views otherwise.
	 */
	private void initView() {
		maleDraw = getResources().getDrawable(R.drawable.male);
		femaleDraw = getResources().getDrawable(R.drawable.female);
		otherGenderDraw = getResources().getDrawable(R.drawable.unisex);

		topView = (FullImageView) findViewById(R.id.topView);
		morePartyActor = (TextView) findViewById(R.id.morePartyActor);
		moreActorItem = findViewById(R.id.moreActorItem);
		moreActorItem.setOnClickListener(this);
		attendBtn = findViewById(R.id.attendBtn);
		attendIcon = findViewById(R.id.attendIcon);
		current_item = findViewById(R.id.current_item);
		overlay = findViewById(R.id.overlay);
		rules = (TextView) findViewById(R.id.rules);
		rules.setOnClickListener(this);
		inviteFriend = (TextView) findViewById(R.id.inviteFriend);
		inviteFriend.setOnClickListener(this);

		// Each slot routes its click to onClick, where its id picks the list position 0..9.
		views[0] = (FrameLayout) findViewById(R.id.noview1);
		views[0].setOnClickListener(this);
		views[1] = (FrameLayout) findViewById(R.id.noview2);
		views[1].setOnClickListener(this);
		views[2] = (FrameLayout) findViewById(R.id.noview3);
		views[2].setOnClickListener(this);
		views[3] = (FrameLayout) findViewById(R.id.noview4);
		views[3].setOnClickListener(this);
		views[4] = (FrameLayout) findViewById(R.id.noview5);
		views[4].setOnClickListener(this);
		views[5] = (FrameLayout) findViewById(R.id.noview6);
		views[5].setOnClickListener(this);
		views[6] = (FrameLayout) findViewById(R.id.noview7);
		views[6].setOnClickListener(this);
		views[7] = (FrameLayout) findViewById(R.id.noview8);
		views[7].setOnClickListener(this);
		views[8] = (FrameLayout) findViewById(R.id.noview9);
		views[8].setOnClickListener(this);
		views[9] = (FrameLayout) findViewById(R.id.noview10);
		views[9].setOnClickListener(this);

		// attendTools drives attendBtn and overlay; getData later gives it the party id, name, the
		// user's own image and the attended flag.
		attendTools = new PartyAttendBtnTools(this, attendBtn, overlay);

		shareMenu = new SharePopMenuView(this, findViewById(R.id.container),
				null);

		voteTools = new VoteDialogTools(PartyHomeActivity.this);
		// Passing null makes getData show the progress dialog on this first load.
		getData(null);
	}

	/**
	 * Runs only for status 1; the animation is restarted on each reload that still reports status
	 * 1.
	 */
	private void playAnim() {
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.attend_test_anim);
		attendIcon.startAnimation(anim);

	}

	/**
	 * When the user is not enabled it returns before any request, so res stays null and all clicks
	 * are ignored. listing_id only controls the progress dialog: it appears when listing_id is
	 * null and no dialog exists yet. Reloads from the follow button or onActivityResult therefore
	 * do not show it again.
	 */
	private void getData(final String listing_id) {
		if (!MengApplication.isUserEnable()) {
			return;
		}
		if (listing_id == null && progress == null) {
			showProgress();
		}

		GetPartyTop10Generator gen = new GetPartyTop10Generator(currentAccount,
				partyId);
		gen.sendRequest(this, new TcpCallback() {
			@Override
			public void onSuccess(Serializable obj) {
				// Dismissing is harmless when the dialog was never shown or is already gone; a
				// later reload reaches here too.
				if (progress != null) {
					progress.dismiss();
				}
				// A null response is treated as failure: it shows a toast and closes the screen.
				res = (MMPartyRes) obj;
				if (res == null) {
					Toast.makeText(getApplicationContext(), "获得数据失败",
							Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				setTitle("party:" + res.getPartyName());
				status = res.getStatus();
				// Ended party: rules becomes a grey "活动结束" label, and invite is disabled and
				// greyed; these changes are not reversed if a later load reports another status.
				if (status == 2) {
					rules.setText("活动结束");
					Drawable left = getResources().getDrawable(
							R.drawable.party_icon_rules_over);
					rules.setCompoundDrawablesWithIntrinsicBounds(left, null,
							null, null);
					rules.setTextColor(0xffbababa);
					rules.setBackgroundResource(R.drawable.party_over_bg);

					inviteFriend.setEnabled(false);
					inviteFriend.setTextColor(0xffbababa);
					inviteFriend.setBackgroundResource(R.drawable.party_over_bg);
				}
				// The user's own image is passed only when the response has one, otherwise null.
				if (res.hasMyImage()) {
					attendTools.setPartyId(partyId, res.getPartyName(),
							res.getMyImage());
				} else {
					attendTools.setPartyId(partyId, res.getPartyName(), null);
				}
				attendTools.setHasAttend(res.getHasAttended(), 0);

				morePartyActor.setText(String.format(more_attend_label,
						res.getAttendedTotal()));
				// Without a poster, topView keeps whatever it showed before; 720 is both the URL
				// size and the decode width.
				if (res.hasPoster()) {
					String url = HttpUrls.getImageUrl(res.getPoster(), 720);
					ImageHandler.getInstance().setImageResource(url, 0,
							topView, getTag(), 720);
				}
				if (status == 1) {
					playAnim();
				} else if (status == 2) {
					attendBtn.setVisibility(View.GONE);
				}
				// current item
				if (res.hasCurrentItem()) {
					current_item.setVisibility(View.VISIBLE);
					setCurrentItem(res.getCurrentItem(), status);
				} else {
					current_item.setVisibility(View.GONE);
				}
				// top 10 items
				if (res.getInfosCount() > 0) {
					// prev holds the tag of the last filled slot, so empty slots can be compared
					// with it.
					Object prev = null;
					for (int i = 0; i < views.length; i++) {
						// Example: with 4 infos, slots 0-3 are shown and filled, and slots 4-9 go
						// through the hide branch.
						if (i < res.getInfosCount()) {
							views[i].setVisibility(View.VISIBLE);
							prev = views[i].getTag();
							AttendedInfo info = res.getInfos(i);

							AlbumImageView image = (AlbumImageView) views[i]
									.getChildAt(0);
							String url = HttpUrls.getImageUrl(info.getInfo(),
									360);
							ImageHandler.getInstance().setImageResource(url, 0,
									image, getTag(), 360);
							TextView label;
							// The first three slots put the nickname in child 2 followed by a
							// newline, giving e.g. "Nick\n12票". The others clear child 1 first, so
							// the append below does not pile up across reloads.
							if (i < 3) {// set nick name
								label = (TextView) views[i]
										.getChildAt(2);
								label.setText(info.getOwner().getNickname()
										+ "\n");
							} else {
								label = (TextView) views[i].getChildAt(1);
								label.setText("");
							}
							label.append(info.getTotalVotes() + "票");

						} else {
							// An empty slot whose tag equals the last filled slot's tag becomes
							// INVISIBLE and keeps its space in the layout; other empty slots
							// collapse with GONE.
							if (views[i].getTag().equals(prev)) {
								views[i].setVisibility(View.INVISIBLE);
							} else {
								views[i].setVisibility(View.GONE);
							}

						}
					}
				} else {// all not show
					// With no entries at all, every slot collapses, including any shown by an
					// earlier load.
					for (int i = 0; i < views.length; i++) {
						views[i].setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailue(int errorCode, String msg) {
				if (progress != null) {
					progress.dismiss();
				}
				Toast.makeText(getApplicationContext(), "请求失败[" + errorCode + "]:"+msg,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	/**
	 * Fills the featured entry card. Each widget is looked up again on every call, and the click
	 * listeners and tags are reset each time. status is the party status from the same response.
	 */
	private void setCurrentItem(final AttendedInfo attend, int status) {
		HeadImageView head = (HeadImageView) current_item
				.findViewById(R.id.head);
		NickTextView name = (NickTextView) current_item.findViewById(R.id.name);
		ImageView cite_btn = (ImageView) current_item
				.findViewById(R.id.cite_btn);
		TextView age = (TextView) current_item.findViewById(R.id.age);
		TextView constellation = (TextView) current_item
				.findViewById(R.id.constellation);
		TextView local = (TextView) current_item.findViewById(R.id.local);
		AlbumImageView image = (AlbumImageView) current_item
				.findViewById(R.id.image);
		ImageView rank_icon = (ImageView) current_item
				.findViewById(R.id.rank_icon);
		VoiceView content = (VoiceView) current_item.findViewById(R.id.content);
		ImageView vote = (ImageView) current_item.findViewById(R.id.vote);
		TextView voteCount = (TextView) current_item.findViewById(R.id.voteCount);
		ImageView shareBtn = (ImageView) current_item
				.findViewById(R.id.shareBtn);
		TextView commentCount = (TextView) current_item
				.findViewById(R.id.commentCount);
		TextView rankLabel = (TextView) current_item
				.findViewById(R.id.rankLabel);
		// Example: rank 3 shows "第3名".
		rankLabel.setText(String.format("第%d名", attend.getRank()));
		cite_btn.setOnClickListener(this);
		vote.setOnClickListener(this);

		head.setImage(attend.getOwner().getMmAccount(), attend.getOwner()
				.getHeader());
		String url = HttpUrls.getImageUrl(attend.getInfo(), 360);
		ImageHandler.getInstance().setImageResource(url, 0, image, getTag());
		name.setText(attend.getOwner().getNickname());
		name.setSex(attend.getOwner().getGender());
		age.setText(new StringBuilder().append(attend.getOwner().getAge())
				.append("岁").toString());
		if (attend.getOwner().hasCity()
				&& attend.getOwner().getCity().trim().length() > 0) {
			local.setVisibility(View.VISIBLE);
			local.setText(attend.getOwner().getCity());
		} else {
			local.setVisibility(View.GONE);
		}
		// Gender 0 gets the female icon, 1 male and 2 unisex; any other value leaves the previous
		// drawable on the age view.
		switch (attend.getOwner().getGender()) {
		case 0:
			age.setCompoundDrawablesWithIntrinsicBounds(femaleDraw, null, null,
					null);
			break;
		case 1:
			age.setCompoundDrawablesWithIntrinsicBounds(maleDraw, null, null,
					null);
			break;
		case 2:
			age.setCompoundDrawablesWithIntrinsicBounds(otherGenderDraw, null,
					null, null);
			break;
		}

		// The horoscope string picks the icon through ConstellationUtils, and the same string is
		// shown as the text.
		Drawable horoleft = current_item
				.getContext()
				.getResources()
				.getDrawable(
						ConstellationUtils.getConstellationRes(attend.getOwner()
								.getHoroscope()));
		constellation.setCompoundDrawablesWithIntrinsicBounds(horoleft, null,
				null, null);
		constellation.setText(attend.getOwner().getHoroscope());
		// City is shown only when present and non-blank after trimming; e.g. "  " hides the view.
		if (attend.getOwner().hasCity()
				&& attend.getOwner().getCity().trim().length() > 0) {
			local.setVisibility(View.VISIBLE);
			local.setText(attend.getOwner().getCity());
		} else {
			local.setVisibility(View.GONE);
		}
		rank_icon.setVisibility(View.GONE);
		// The description is a serialized MultiData message; if parsing fails the trace is printed
		// and content stays visible without new data.
		if (attend.hasDesc()) {
			content.setVisibility(View.VISIBLE);
			try {
				content.setData(MMPBMsg.MultiData.parseFrom(attend.getDesc()));
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		} else {
			content.setVisibility(View.GONE);
		}
		shareBtn.setTag(attend);
		shareBtn.setOnClickListener(this);
		commentCount.setText(attend.getTotalComments() + "");
		commentCount.setTag(attend);
		commentCount.setOnClickListener(this);

		// The default tag carries the entry for onClick, and tag_value picks the action: 1 opens
		// the vote dialog, 2 opens the supporters list.
		vote.setTag(attend);
		vote.setTag(R.id.tag_value, 1);

		// The user's own entry always switches to the supporters action, even for an ended party;
		// only other entries are disabled when status is 2.
		if (MengApplication.isUserEnable()
				&& attend.getOwner().getMmAccount()
						.equals(MengApplication.getMMAccount())) {
			vote.setTag(R.id.tag_value, 2);
			vote.setImageResource(R.drawable.supporter);
		} else if (status == 2) {
			vote.setEnabled(false);
			vote.setImageResource(R.drawable.party_vote_over);
		}

		voteCount.setText(new StringBuilder().append(attend.getTotalVotes())
				.append("票").toString());
		// The follow button appears only for a logged-in user viewing someone else's entry, and
		// its image reflects the current follow state.
		if (MengApplication.isUserEnable()
				&& !attend.getOwner().getMmAccount()
						.equals(MengApplication.getMMAccount())) {
			cite_btn.setVisibility(View.VISIBLE);
			if (attend.getIsFollow()) {
				cite_btn.setImageResource(R.drawable.party_followed);
			} else {
				cite_btn.setImageResource(R.drawable.party_follow);
			}
		} else {
			cite_btn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK triggers a reload; the account is refreshed first so
		// the request uses the logged-in user.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			currentAccount = MengApplication.getMMAccount();
			getData(null);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Nothing works until a response has arrived, which also keeps the casts and res lookups
		// below from running on null data.
		if (res == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.rules:
			intent = new Intent(this, PartyRuleActivity.class);
			// The rules screen receives the whole response, along with partyId and the user's own
			// image when present.
			intent.putExtra("MMPartyRes", res);
			intent.putExtra("partyId", partyId);
			if (res.hasMyImage()) {
				intent.putExtra("myImage", res.getMyImage());
			}
			startActivity(intent);
			break;
		case R.id.moreActorItem:
			intent = new Intent(this, PartyAllListActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("partyId", partyId);
			if (res.hasMyImage()) {
				intent.putExtra("myImage", res.getMyImage());
			}
			startActivity(intent);
			break;
		case R.id.inviteFriend:
			if (res != null) {
				String label = "自拍赢现金，My萌送大礼\n快来参加自拍比赛："
						+ res.getPartyName()
						+ "\nMy萌 - 首款“求真像”神器，私房靓照天天有哦~！";
				shareMenu.setTitle("自拍赢现金,My萌送大礼");
				// The share label carries partyId as a string along with the local cache path of
				// the 720-wide poster, which is the same size getData loaded.
				shareMenu.setUrl("http://activity.example/party/index?id=");
				String url = HttpUrls.getImageUrl(res.getPoster(), 720);
				shareMenu.setShareLabel(label, partyId + "",
						ImageHandler.getInstance().getCachePath(url, 720, false,
								false));
				shareMenu.getInvitingMenuView().show();
			}
			break;
		case R.id.noview1:
			// The ten noview cases differ only in position, which equals the slot index 0..9.
			intent = new Intent(this, PartyTop10ListActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("position", 0);
			intent.putExtra("partyId", partyId);
			if (res.hasMyImage()) {
				intent.putExtra("myImage", res.getMyImage());
			}
			startActivity(intent);
			break;
		case R.id.noview2:
			intent = new Intent(this, PartyTop10ListActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("position", 1);
			intent.putExtra("partyId", partyId);
			if (res.hasMyImage()) {
				intent.putExtra("myImage", res.getMyImage());
			}
			startActivity(intent);
			break;
		case R.id.noview3:
			intent = new Intent(this, PartyTop10ListActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("position", 2);
			intent.putExtra("partyId", partyId);
			if (res.hasMyImage()) {
				intent.putExtra("myImage", res.getMyImage());
			}
			startActivity(intent);
			break;
		case R.id.noview4:
			intent = new Intent(this, PartyTop10ListActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("position", 3);
			intent.putExtra("partyId", partyId);
			if (res.hasMyImage()) {
				intent.putExtra("myImage", res.getMyImage());
			}
			startActivity(intent);
			break;
		case R.id.noview5:
			intent = new Intent(this, PartyTop10ListActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("position", 4);
			intent.putExtra("partyId", partyId);
			if (res.hasMyImage()) {
				intent.putExtra("myImage", res.getMyImage());
			}
			startActivity(intent);
			break;
		case R.id.noview6:
			intent = new Intent(this, PartyTop10ListActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("position", 5);
			intent.putExtra("partyId", partyId);
			if (res.hasMyImage()) {
				intent.putExtra("myImage", res.getMyImage());
			}
			startActivity(intent);
			break;
		case R.id.noview7:
			intent = new Intent(this, PartyTop10ListActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("position", 6);
			intent.putExtra("partyId", partyId);
			if (res.hasMyImage()) {
				intent.putExtra("myImage", res.getMyImage());
			}
			startActivity(intent);
			break;
		case R.id.noview8:
			intent = new Intent(this, PartyTop10ListActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("position", 7);
			intent.putExtra("partyId", partyId);
			if (res.hasMyImage()) {
				intent.putExtra("myImage", res.getMyImage());
			}
			startActivity(intent);
			break;
		case R.id.noview9:
			intent = new Intent(this, PartyTop10ListActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("position", 8);
			intent.putExtra("partyId", partyId);
			if (res.hasMyImage()) {
				intent.putExtra("myImage", res.getMyImage());
			}
			startActivity(intent);
			break;
		case R.id.noview10:
			intent = new Intent(this, PartyTop10ListActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("position", 9);
			intent.putExtra("partyId", partyId);
			if (res.hasMyImage()) {
				intent.putExtra("myImage", res.getMyImage());
			}
			startActivity(intent);
			break;
		case R.id.vote:
			// tag_value was set to 1 or 2 in setCurrentItem; any other value does nothing.
			int type = Integer.parseInt(v.getTag(R.id.tag_value).toString());
			AttendedInfo attend = (AttendedInfo) v.getTag();
			if (type == 1) {
				voteTools.show(attend.getPartyDetailId());
			} else if (type == 2) {
				intent = new Intent(this, PartySupportListActivity.class);
				intent.putExtra("actionId", attend.getPartyDetailId());
				startActivity(intent);
			}
			break;
		case R.id.shareBtn:
			// isMine is true only when logged in and the entry's account matches the user's. The
			// share text then says "我" in place of the nickname.
			attend = (AttendedInfo) v.getTag();
			boolean isMine = MengApplication.isUserEnable()
					&& MengApplication.getMMAccount().equals(
							attend.getOwner().getMmAccount());
			String name = "我";
			if (!isMine) {
				name = attend.getOwner().getNickname();
			}
			String title = name + "在My萌参加自拍比赛，光速围观";
			String label = name + "在My萌参加自拍比赛，光速围观，帮" + name
					+ "投票赢大奖！";
			// A rank-1 entry gets a different label that asks friends to help keep the lead.
			if (attend.getRank() == 1) {
				label = name + "在My萌参加自拍比赛，目前排名第一，有机会获得现金大奖，帮"
						+ name + "投票保持优势吧！";
			}
			shareMenu.setTitle(title);
			shareMenu.setUrl("http://activity.example/party/index?item_id=");
			String url = HttpUrls.getImageUrl(attend.getInfo(), 360);
			// Shares the entry's detail id and the cached path of its 360-wide image, matching the
			// size setCurrentItem loaded.
			shareMenu.setShareLabel(label, attend.getPartyDetailId(),
					ImageHandler.getInstance().getCachePath(url, 360, false,
							false));
			shareMenu.getInvitingMenuView().show();
			break;
		case R.id.commentCount:
			// Passes the entry's comment list id, owner account and image info to the comment
			// screen.
			attend = (AttendedInfo) v.getTag();
			intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("id", attend.getCommentListId());
			intent.putExtra("account", attend.getOwner().getMmAccount());
			intent.putExtra("image", attend.getInfo());
			startActivity(intent);
			break;
		case R.id.cite_btn:
			// Uses the featured entry from res, not a view tag. The request sends 1 when already
			// followed and 0 otherwise. On success, getData reloads so setCurrentItem redraws the
			// button with the new state.
			attend = res.getCurrentItem();
			FollowGenerator gen = new FollowGenerator(attend.getOwner()
					.getMmAccount(), attend.getIsFollow() ? 1 : 0);
			gen.sendRequest(this, new TcpCallback() {
				@Override
				public void onSuccess(Serializable obj) {
					getData(null);
				}

				@Override
				public void onFailue(int errorCode, String msg) {
					Toast.makeText(getApplicationContext(), "请求失败[" + errorCode + "]:"+msg,
							Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
	}

}
