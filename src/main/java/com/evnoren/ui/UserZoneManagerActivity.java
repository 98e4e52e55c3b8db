/*
 * Shows the signed-in user's own space and lets them edit it. Each resume requests the zone data
 * over TCP, then fills the counts, the charm and wealth level bars and the grid of gift senders.
 * Clicks open related screens, or open bottom menus for editing the signature, nickname or head
 * image. Each edit is its own TCP request: on failure the callback puts back the old text saved in
 * the view's tag, and on success it updates the cached response `res`. A new head image goes
 * through a chain: pick or capture (request 2 or 1), crop into `FILE_PATH` (request 3), upload
 * over HTTP, then send the new file name over TCP and reload the zone.
 */
package com.evnoren.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.msg.ChangeIconGenerator;
import com.evnoren.msg.ChangeNicknameGenerator;
import com.evnoren.msg.ChangeSignGenerator;
import com.evnoren.msg.GetMyZoneGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.AlbumnUtils;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.GiftTools;
import com.evnoren.utils.LevelUtils;
import com.evnoren.utils.Tools;
import com.evnoren.views.HeadImageView;
import com.evnoren.views.PartyListDialog;
import com.evnoren.views.PopBottomMenuLayout;
import com.evnoren.views.PopBottomMenuView;
import com.evnoren.views.RankProgressBar;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;
import com.evnoren.zone.ZoneUserShowView;
import com.pelvenor.easynet.EasyNetHelper;
import com.pelvenor.easynet.HttpCallback;

import java.io.File;
import java.io.Serializable;

public class UserZoneManagerActivity extends BaseActivity implements
		View.OnClickListener, PopBottomMenuView.OnPopMenuSelectedListener {
	
	/**
	 * Wraps the header area. Its feel, head and nickname children are the click targets for the
	 * three edit flows.
	 */
	private ZoneUserShowView zoneView ;
	private TextView friendsView ;
	private TextView fansView ;
	private TextView citeView ;

	//魅力
	private RankProgressBar charming_level ;
	private TextView charm_rank_label ;

	//土豪
	private TextView tuhao_rank_label ;
	private RankProgressBar tuhao_rank_progress ;

	private TextView exchangeLabel ;
	private TextView partyCountView ;
	private TextView invitingCountView ;
	private TextView thinkingCountView ;
	private TextView albumCountView ;
	private LinearLayout fansLayout ;
	private TextView fansBar ;
	private View fansTitle ;
	private View exchange ;

	private View invitingDot ;
	private View thinkingDot ;
	private View albumDot ;

	/**
	 * Format patterns filled in by setData with counts from the zone response.
	 */
	private String friend_label = "%d好友" ;
	private String fans_label = "%d粉丝" ;
	private String cite_label = "%d关注" ;

	/**
	 * These two patterns carry HTML font tags, so their result is rendered through Html.fromHtml
	 * rather than set as plain text.
	 */
	private String charm_label = "魅力等级 <font color='#f57158'>Lv.%d</font>" ;
	private String tuhao_label = "财富等级 <font color='#92673c'>Lv.%d</font>" ;

	/**
	 * Filled with the exchanged diamond total and then the overall diamond total, e.g. 3 and 10
	 * give "3/10".
	 */
	private String exchanged_label = "%d/%d" ;
	private final String total_gift_label = "ta收到的礼品：%d次" ;

	/**
	 * Takes a string argument, so the upload callback can pass a percentage with its sign already
	 * attached.
	 */
	private final String upload_label = "正在上传头像中(%s)" ;

	private EditText feelText ;
	private View feel_next ;
	/**
	 * Records which edit the shared input serves: 1 for signature, 2 for nickname. It is set when
	 * the menu opens and read when feel_next is clicked. It starts at 0, and in that state
	 * feel_next only clears and dismisses.
	 */
	private int modifyType ;

	/**
	 * feelMenuView holds the single text input shared by signature and nickname edits.
	 * attendMenuView offers the gallery and camera sources for a new head image.
	 */
	private PopBottomMenuView feelMenuView;
	private PopBottomMenuView attendMenuView;

	/**
	 * Shared by loading and every edit request, and created lazily by showProgress. onResume also
	 * reads it: it stays null until the first dialog is shown.
	 */
	private ProgressDialog progress ;
	private ProgressDialog headProgress ;
	private PartyListDialog partyDialog ;

	/**
	 * Last zone response. It is null until the first load succeeds, and the signature edit will
	 * not open while it is null.
	 */
	private MMPBMsg.MMMyZoneRes res ;
	
	/**
	 * Broadcast actions this screen listens for. Each one shows the matching new-item dot.
	 */
	public static final String NOTIFY_USER_INVITING = "notify_user_inviting" ;
	public static final String NOTIFY_USER_THINKING = "notify_user_thinking" ;
	public static final String NOTIFY_USER_ALBUM = "notify_user_album" ;
	
	/**
	 * One cache file path that is, in turn, the camera output, the crop output and the upload
	 * source. It is computed once when the class loads.
	 */
	private static final String FILE_PATH = FileUtils.getCacheHeadDir();

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_manager_activity);
		setBack();
		setTitle("我的空间");
		
		// Registered here and unregistered in onDestroy, so dots can appear for the whole life of
		// the activity, even while it is paused.
		IntentFilter filter = new IntentFilter() ;
		filter.addAction(NOTIFY_USER_ALBUM) ;
		filter.addAction(NOTIFY_USER_THINKING) ;
		filter.addAction(NOTIFY_USER_INVITING) ;
		registerReceiver(receiver,filter) ;		
		
		zoneView = new ZoneUserShowView(findViewById(R.id.zoneView)) ;
		zoneView.getFeel().setOnClickListener(this) ;
		zoneView.getHeadView().setOnClickListener(this) ;
		zoneView.getNickname().setOnClickListener(this) ;

		friendsView = (TextView) findViewById(R.id.friendsView) ;//好友
		friendsView.setOnClickListener(this) ;
		fansView = (TextView) findViewById(R.id.fansView) ;
		fansView.setOnClickListener(this) ;
		citeView = (TextView) findViewById(R.id.citeView) ;
		citeView.setOnClickListener(this) ;

		//魅力
		charming_level = (RankProgressBar)findViewById(R.id.charm_rank_progress) ;//魅力红色
		charm_rank_label = (TextView) findViewById(R.id.charm_rank_label) ;

		//土豪
		tuhao_rank_label = (TextView) findViewById(R.id.tuhao_rank_label) ;
		tuhao_rank_progress = (RankProgressBar)findViewById(R.id.tuhao_rank_progress) ;

		exchangeLabel = (TextView) findViewById(R.id.exchangeLabel) ;//钻石兑换积分
		partyCountView = (TextView) findViewById(R.id.partyCountView) ;//饭局
		// The count views stay disabled until setData sees a count above zero, so clicks on empty
		// lists are ignored.
		partyCountView.setEnabled(false) ;
		invitingCountView = (TextView) findViewById(R.id.invitingCountView) ;//约饭邀请
		invitingCountView.setEnabled(false) ;
		thinkingCountView = (TextView) findViewById(R.id.thinkingCountView) ;
		thinkingCountView.setEnabled(false) ;
		albumCountView = (TextView) findViewById(R.id.albumCountView) ;
		albumCountView.setEnabled(false) ;
		fansLayout = (LinearLayout) findViewById(R.id.fansLayout) ;
		fansBar = (TextView) findViewById(R.id.fansBar) ;
		fansTitle = findViewById(R.id.fansTitle) ;
		fansTitle.setOnClickListener(this) ;
		exchange = findViewById(R.id.exchange) ;
		exchange.setOnClickListener(this) ;

		invitingDot = findViewById(R.id.invitingDot) ;
		thinkingDot = findViewById(R.id.thinkingDot) ;
		albumDot = findViewById(R.id.albumDot) ;

		partyCountView.setOnClickListener(this) ;
		thinkingCountView.setOnClickListener(this) ;
		albumCountView.setOnClickListener(this) ;
		invitingCountView.setOnClickListener(this) ;

		// Inflated once. The same EditText is reused for both edits, so its text and hint must be
		// reset each time the menu opens.
		View new_album_view = View.inflate(getApplicationContext(), R.layout.new_album_name_input, null) ;
		feelText = (EditText) new_album_view.findViewById(R.id.album_name) ;
		feelText.setHint("请输入你的签名") ;
		feel_next = new_album_view.findViewById(R.id.album_next) ;
		feel_next.setOnClickListener(this) ;
		feelMenuView = new PopBottomMenuView(findViewById(R.id.container),null) ;//修改签名或昵称
		feelMenuView.setColumns(1);
		feelMenuView.addMenuItem(new_album_view) ;

		attendMenuView = new PopBottomMenuView(findViewById(R.id.container),null) ;//修改头像
		attendMenuView.setFlag(PopBottomMenuLayout.FLAG_COLUMN_ITEM);
		attendMenuView.setOnPopMenuSelectedListener(this);
		attendMenuView.addMenuItem("照片", R.drawable.attend_icon_albumn, "photo")
		.addMenuItem("拍照", R.drawable.attend_icon_capture, "capture");

	}

	/**
	 * Reuses one dialog, so back-to-back calls only swap the message on the dialog already shown.
	 */
	private void showProgress(String msg){
		if(progress == null)
			progress = new ProgressDialog(this) ;
		progress.setMessage(msg) ;
		progress.show();
	}

	/**
	 * Does nothing unless the user is enabled. isShow decides whether a loading dialog appears,
	 * and callers pass false to refresh silently.
	 */
	private void setData(boolean isShow){
		if(MengApplication.isUserEnable()){
			if(isShow)
				showProgress("正在加载数据中...");
			GetMyZoneGenerator gen = new GetMyZoneGenerator(MengApplication.getMMAccount()) ;//发送请求包 MMMyZoneReq
			gen.sendRequest(this, new TcpCallback() {

				@Override
				public void onSuccess(Serializable obj) {
					res = (MMPBMsg.MMMyZoneRes) obj ;
					zoneView.setUserInfo(res.getUserInfo());//收到回复 MMMyZoneRes
					friendsView.setText(String.format(friend_label, res.getTotalFriends()));
					fansView.setText(String.format(fans_label, res.getUserInfo().getTotalFollowers()));
					fansView.setEnabled(res.getUserInfo().getTotalFollowers() > 0);
					citeView.setText(String.format(cite_label, res.getTotalToFollow()));
					citeView.setEnabled(res.getTotalToFollow() > 0);

					//魅力等级
					int charming = res.getUserInfo().getCharming() ;//魅力值
					// The bar uses the locally computed level and its bounds, while the label
					// prints the level sent by the server.
					int charmingLevel = LevelUtils.getInstance().getCharmLevel(charming) ;//魅力等级
					long[] charmsBounds = LevelUtils.getInstance().getCharmBounds(charmingLevel) ;//当前魅力等级的取值范围
					charm_rank_label.setText(Html.fromHtml(String.format(charm_label, res.getUserInfo().getCharmingLevel())));//设置“魅力等级Lv.1“红色字体
					// Gives the position inside the current level as a percentage. For example,
					// charm 150 with bounds [100, 200] gives 50/100f*100 = 50. The float cast
					// keeps the division from truncating to 0.
					int pogress = (int) ((charming - charmsBounds[0]) / (float)(charmsBounds[1] - charmsBounds[0]) * 100) ;//算百分比
					charming_level.setProgress(pogress);//红色进度条

					//土豪等级
					int tuhao = res.getUserInfo().getTreasure() ;
					int tuhaoLevel = LevelUtils.getInstance().getTuhaoLevel(tuhao) ;
					long[] tuhaoBounds = LevelUtils.getInstance().getTuhaoBounds(tuhaoLevel) ;
					tuhao_rank_label.setText(Html.fromHtml(String.format(tuhao_label, res.getUserInfo().getTreasureLevel())));
					// Same percentage rule for wealth. For example, treasure 30 with bounds [0,
					// 120] gives 25.
					pogress = (int) ((tuhao - tuhaoBounds[0]) / (float)(tuhaoBounds[1] - tuhaoBounds[0]) * 100) ;
					tuhao_rank_progress.setProgress(pogress);

					exchangeLabel.setText(String.format(exchanged_label, res.getTotalDimondsExchange(), res.getTotalDimonds()));//兑换积分
					partyCountView.setText(res.getUserInfo().getTotalParties() + "");
					partyCountView.setEnabled(res.getUserInfo().getTotalParties() > 0);
					invitingCountView.setText(res.getUserInfo().getTotalPending() + "");
					invitingCountView.setEnabled(res.getUserInfo().getTotalPending() > 0);
					thinkingCountView.setText(res.getUserInfo().getTotalInvitations() + "");
					thinkingCountView.setEnabled(res.getUserInfo().getTotalInvitations() > 0);
					albumCountView.setText(res.getUserInfo().getTotalAlbums() + "");
					albumCountView.setEnabled(res.getUserInfo().getTotalAlbums() > 0);

					// The dialog is dismissed only after every view is filled, so the user never
					// sees half-filled data.
					setFans(res);
					if(progress != null)
						progress.dismiss();
				}

				@Override
				public void onFailue(int errorCode, String errorMsg) {
					if(progress != null)
						progress.dismiss();
					Toast.makeText(getApplicationContext(), "请求失败["+errorCode+"]:"+errorMsg, Toast.LENGTH_SHORT).show();
				}
			});

		}
	}

	/**
	 * Lays out contributors in rows of five, each cell a square one fifth of the screen wide.
	 */
	private void setFans(MMPBMsg.MMMyZoneRes res){
		fansBar.setText(String.format(total_gift_label, res.getTotalGiftTimes()));
		if(res.getContributionsCount() > 0){
			// Rows from a previous load are removed first. Otherwise findViewWithTag would find
			// the old rows and append duplicates to them.
			fansLayout.removeAllViews() ;
			fansTitle.setVisibility(View.VISIBLE);
			for(int i = 0;i<res.getContributionsCount();i++){
				MMPBMsg.MMMyZoneRes.gift_info giftInfo = res.getContributions(i);
				// Index i goes into row i/5. Items 0–4 share row tag 0 and item 7 lands in row 1.
				// A new row is created the first time its tag is missing.
				int tag = i/5 ;
				LinearLayout line = (LinearLayout) fansLayout.findViewWithTag(tag);
				if(line == null){
					line = new LinearLayout(getApplicationContext()) ;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) ;
					line.setLayoutParams(params);
					line.setTag(tag);
					fansLayout.addView(line);
				}

				int width = MengApplication.screen_width / 5 ;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width) ;

				View item = View.inflate(getApplicationContext(), R.layout.zone_gift_item, null) ;
				item.setLayoutParams(params);
				ImageView image = (ImageView) item.findViewById(R.id.image);
				GiftDataEntity giftDataEntity = GiftTools.getGift(giftInfo.getGiftId());//送礼排行榜礼物
				image.setImageResource(giftDataEntity.getImageRes());//设置图片
				HeadImageView head = (HeadImageView) item.findViewById(R.id.head);
				if(giftInfo.hasFromUser()){
					String url = HttpUrls.getImageUrl(giftInfo.getFromUser().getHeader(), 0);//送礼排行榜礼物用户头像
					ImageHandler.getInstance().setImageResource(url, 0, head, this.toString(), 40,true);
				}else{
					// A contributor without a sender gets no head image.
					head.setImageBitmap(null);
				}
				line.addView(item);
			}
		}else{
			fansTitle.setVisibility(View.GONE);
			fansLayout.removeAllViews() ;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by comparing view identity, so each branch needs the exact view instance
		// registered in onCreate.
		if(v == albumCountView){
			if(MengApplication.isUserEnable()){
				Intent intent = new Intent(this, UserAlbumListActivity.class) ;
				intent.putExtra("account", MengApplication.getMMAccount()) ;
				startActivity(intent);
				// Opening a list hides its new-item dot until the next broadcast.
				albumDot.setVisibility(View.GONE);
			}

		} else if(v == thinkingCountView){
			if(MengApplication.isUserEnable()){
				Intent intent = new Intent(this, UserThinkingListActivity.class) ;
				intent.putExtra("account", MengApplication.getMMAccount()) ;
				startActivity(intent);
				thinkingDot.setVisibility(View.GONE);
			}

		} else if(v == invitingCountView){
			if(MengApplication.isUserEnable()){
				Intent intent = new Intent(this, InvitingAlbumActivity.class) ;
				intent.putExtra("account", MengApplication.getMMAccount()) ;
				startActivity(intent);
				invitingDot.setVisibility(View.GONE);
			}

		} else if(v == zoneView.getFeel() && res != null){
			modifyType = 1 ;
			zoneView.getFeel().setTag(zoneView.getFeel().getText());
			feelText.setHint("请输入你的心情");
			feelText.setText(res.getUserInfo().getSignature());
			feelText.requestFocus();
			feelMenuView.show() ;

		} else if(v == feel_next){
			// The input is cleared before submitting, so the next edit starts empty unless it is
			// prefilled.
			String feelLabel = feelText.getText().toString() ;
			feelText.setText("");
			feelMenuView.dismiss();
			if(modifyType == 1){
				submitChangeSign(feelLabel) ;
			}else if(modifyType == 2){
				submitChangeNickname(feelLabel) ;
			}

		} else if(v == zoneView.getHeadView()){
			attendMenuView.show();

		} else if(v == zoneView.getNickname()){
			// Unlike the signature edit, this does not prefill, and it does not need res. The
			// current text is saved in the tag for restoring on failure.
			modifyType = 2 ;
			zoneView.getNickname().setTag(zoneView.getNickname().getText());
			feelText.setHint("请输入你的昵称");
			feelText.requestFocus();
			feelMenuView.show() ;

		} else if(v == fansTitle){
			if(MengApplication.isUserEnable()){
				Intent intent = new Intent(this, FansRankActivity.class) ;
				intent.putExtra("user", MengApplication.getSimpleUser()) ;
				startActivity(intent);
			}

		} else if(v == exchange){
			Toast.makeText(getApplicationContext(), "该功能暂未开放，敬请期待", Toast.LENGTH_SHORT).show();

		} else if(v == friendsView){
			Intent intent = new Intent(this, UserFriendsActivity.class) ;
			intent.putExtra("type", ContactFragement.TYPE_CONTACT_FRIEND) ;
			startActivity(intent);

		} else if(v == citeView){
			Intent intent = new Intent(this, ContactsTabActivity.class) ;
			intent.putExtra("type", ContactFragement.TYPE_CONTACT_CITE) ;
			startActivity(intent);

		} else if(v == fansView){
			Intent intent = new Intent(this, ContactsTabActivity.class) ;
			intent.putExtra("type", ContactFragement.TYPE_CONTACT_FANS) ;
			startActivity(intent);

		} else if(v == partyCountView){
			if(partyDialog == null)
				partyDialog = new PartyListDialog(this) ;
			partyDialog.show();

		}
	}

	/**
	 * The server reply has error code 0 for success. Code 1 gets its own duplicate-name message,
	 * and any other code gets a generic one. Both failure paths put back the text saved in the
	 * tag.
	 */
	private void submitChangeNickname(final String nickname){
		showProgress("正在修改昵称...");
		ChangeNicknameGenerator gen = new ChangeNicknameGenerator(nickname) ;
		gen.sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				MMPBMsg.MMChangeNickNameRes nicknameRes = (MMPBMsg.MMChangeNickNameRes) obj ;
				if(nicknameRes.getErrorCode() == 1){
					Toast.makeText(getApplicationContext(), "修改昵称失败，该昵称已存在", Toast.LENGTH_SHORT).show();
					zoneView.getNickname().setText(zoneView.getNickname().getTag().toString());

				}else if(nicknameRes.getErrorCode() != 0){
					Toast.makeText(getApplicationContext(), "修改昵称失败", Toast.LENGTH_SHORT).show();
					zoneView.getNickname().setText(zoneView.getNickname().getTag().toString());

				}else{
					// The view shows the label prefix plus the nickname, while res stores only the
					// bare nickname.
					zoneView.getNickname().setText("昵称："+nickname);
					// The protobuf messages are immutable, so the cached response is rebuilt
					// through builders. This keeps res in step with the server, so later edits
					// prefill the new value. Before the zone has loaded there is no res to keep.
					if(res != null){
						MMPBMsg.MMMyZoneRes.Builder builder = res.toBuilder() ;
						MMPBMsg.MMUserInfo.Builder user = res.getUserInfo().toBuilder() ;
						user.setNickname(nickname);
						builder.setUserInfo(user.build());
						res = builder.build();
					}
				}
			}

			@Override
			public void onFailue(int errorCode, String errorMsg) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "修改昵称失败["+errorCode+"]:"+errorMsg, Toast.LENGTH_SHORT).show();
				zoneView.getNickname().setText(zoneView.getNickname().getTag().toString());
			}
		}) ;
	}

	@Override
	public void onMenuItemSelected(PopBottomMenuView parent, View view,
			Object tag) {
		// Request codes 2 (gallery) and 1 (camera) are matched in onActivityResult. The camera
		// writes straight to FILE_PATH through EXTRA_OUTPUT.
		if(tag.equals("photo")){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 2);

		}else if(tag.equals("capture")){
			Intent intent = new Intent();
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			File file = new File(FILE_PATH);
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Sends the uploaded file name as the new head. On success it reloads the zone without a
	 * dialog, so the header picks up the new image.
	 */
	private void setUserInfo(final String head){
		showProgress("正在提交头像，请稍候...");

		ChangeIconGenerator gen = new ChangeIconGenerator(head) ;
		gen.sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "设置头像成功", Toast.LENGTH_SHORT).show();
				setData(false);
			}

			@Override
			public void onFailue(int errorCode, String errorMsg) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "设置头像失败:["+errorCode+"]"+errorMsg, Toast.LENGTH_SHORT).show();
			}
		}) ;
	}

	/**
	 * On success the new signature is written both to the view and into a rebuilt res. zoneView is
	 * then refreshed from res, so the view and the cache agree. On failure the text saved in the
	 * tag is put back.
	 */
	private void submitChangeSign(final String sign){
		showProgress("修改签名中，请稍候...");
		ChangeSignGenerator gen = new ChangeSignGenerator(sign) ;
		gen.sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				MMPBMsg.MMChangeSignRes signRes = (MMPBMsg.MMChangeSignRes) obj ;
				if(signRes.getErrorCode() != 0){
					Toast.makeText(getApplicationContext(), "修改签名失败", Toast.LENGTH_SHORT).show();
					zoneView.getFeel().setText(zoneView.getFeel().getTag().toString());
				}else{
					zoneView.getFeel().setTag(zoneView.getFeel().getText());
					zoneView.getFeel().setText(sign);

					MMPBMsg.MMMyZoneRes.Builder builder = res.toBuilder() ;
					MMPBMsg.MMUserInfo.Builder userbuild = res.getUserInfo().toBuilder() ;
					userbuild.setSignature(sign);
					builder.setUserInfo(userbuild.build()) ;
					res = builder.build() ;
					zoneView.setUserInfo(res.getUserInfo());
				}
			}

			@Override
			public void onFailue(int errorCode, String errorMsg) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "修改签名失败:["+errorCode+"]"+errorMsg, Toast.LENGTH_SHORT).show();
				zoneView.getFeel().setText(zoneView.getFeel().getTag().toString());
			}
		}) ;
	}

	@Override
	public void onLoginResult() {
		super.onLoginResult();
		setData(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the loading dialog only on the first resume, before any dialog exists. Later
		// resumes refresh quietly.
		setData(progress == null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver) ;
		zoneView.clear();
	}

	/**
	 * Only shows dots. The matching clicks in onClick hide them again.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {


		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction() ;
			if(action.equals(NOTIFY_USER_ALBUM)){
				albumDot.setVisibility(View.VISIBLE);

			}else if(action.equals(NOTIFY_USER_INVITING)){
				invitingDot.setVisibility(View.VISIBLE);

			}else if(action.equals(NOTIFY_USER_THINKING)){
				thinkingDot.setVisibility(View.VISIBLE);
			}
		}
	} ;

	/**
	 * Created with the activity on the main thread, so runnables posted from the upload callbacks
	 * run there and may touch the dialog.
	 */
	private Handler handler = new Handler() ;
	private void uploadHead(){
		// With no cropped file there is nothing to upload.
		if(FILE_PATH == null || !new File(FILE_PATH).exists()){
			return ;
		}

		// The cropped file is renamed to a fresh UUID. The same name goes to the upload and later
		// to setUserInfo, so the server name and the head reference match.
		final String filename = Tools.createUUID();
		File headFile = new File(FILE_PATH);
		File newHead = new File(headFile.getParent(), filename) ;
		headFile.renameTo(newHead);
		headProgress = new ProgressDialog(this);
		headProgress.setMessage("正在上传头像");
		headProgress.show();

		EasyNetHelper.HttpUpload(MengApplication.getToken(), filename, HttpUrls.UPLOAD_URL, newHead.getAbsolutePath(), new HttpCallback() {

			@Override
			public void onProcess(long taskID, final long currentSize,
					final long totalSize) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						float percent = 0 ;
						// Guards against a zero or unknown total. For example, 512 of 2048 bytes
						// shows 25.0% and a total of 0 shows 0.0%.
						if(totalSize > 0)
							percent = (float) currentSize / totalSize * 100 ;
						headProgress.setMessage(String.format(upload_label, percent + "%"));
					}
				});
			}

			@Override
			public void onFinish(long taskID, long result, String response) {
				// A result of 0 is treated as a successful upload, and only then is the
				// head-change request sent.
				if(result == 0){
					handler.post(new Runnable() {
						@Override
						public void run() {
							headProgress.dismiss();
							headProgress.setCancelable(true);
							setUserInfo(filename);
						}
					});
				}else{
					handler.post(new Runnable() {
						@Override
						public void run() {
							headProgress.dismiss();
							headProgress.setCancelable(true);
							Toast.makeText(getApplicationContext(), "上传头像失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}) ;
	}


	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera capture finished: crop the image at FILE_PATH and write it back to the same path,
		// then continue as request 3.
		if(requestCode == 1) {//拍照完毕，裁剪图片
			if(resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(this,ImageCropActivity.class);
				intent.putExtra("path", FILE_PATH);
				intent.putExtra("outputPath",FILE_PATH);
				intent.putExtra("targetWidth",360);
				intent.putExtra("couldInside",false);
				startActivityForResult(intent, 3);
			}
		} 
		else if(requestCode == 2) {
			if(resultCode == Activity.RESULT_OK) {
				// The picked content URI is turned into a file path for the crop screen. Its
				// output still goes to FILE_PATH, so the upload always reads one location.
				String path = AlbumnUtils.getPath(this, data.getData());
				Intent intent = new Intent(this,ImageCropActivity.class);
				intent.putExtra("path", path);
				intent.putExtra("outputPath",FILE_PATH);
				intent.putExtra("targetWidth",360);
				intent.putExtra("couldInside",false);
				startActivityForResult(intent, 3);
			}
		}
		else if(requestCode == 3 && resultCode == Activity.RESULT_OK){
			uploadHead();
		}
	}

}
