/*
 * Shows the top entries of one party with their ranks and scrolls to a row position passed by the
 * caller. Each load or pull-to-refresh requests the party detail with GetPartyListDetailGenerator
 * and replaces all adapter rows, but only when MengApplication reports an enabled user. Row
 * buttons carry an AttendedInfo tag. The share button fills a SharePopMenuView with wording that
 * depends on whether the entry is the user's own and whether it ranks first. The comment count
 * opens CommentListActivity for that entry.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.GetPartyListDetailGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.party.Top10ListAdapter;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.SharePopMenuView;
import com.evnoren.views.PullDownListView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;

/**
 * 10强列表
 * 
 */
public class PartyTop10ListActivity extends BaseActivity implements
		View.OnClickListener, PullDownListView.OnRefreshListioner {

	private Top10ListAdapter adapter;
	private ProgressDialog progress;
	private PullDownListView reflesh;
	private ListView list;
	/**
	 * These come from intent extras. position is the row to scroll to (default 0), partyId selects
	 * the party (default 0), and status is handed to the adapter (default 1).
	 */
	private int partyId, position, status;
	private MMPBMsg.MMImageInfo myImage;
	private SharePopMenuView shareMenu;

	private MMPBMsg.MMPartyAllRes res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.party_top_10_list);
		setTitle("Top 10 参加者");
		setBack();
		position = getIntent().getIntExtra("position", 0);
		partyId = getIntent().getIntExtra("partyId", 0);
		status = getIntent().getIntExtra("status", 1);
		myImage = (MMPBMsg.MMImageInfo) getIntent().getSerializableExtra("myImage");
		reflesh = (PullDownListView) findViewById(R.id.refleshView);
		reflesh.setRefreshListioner(this);
		list = (ListView) findViewById(R.id.list);
		// The footer is added before setAdapter, which older Android releases require for a
		// ListView.
		list.addFooterView(View.inflate(this, R.layout.party_list_empty_footer,
				null));
		adapter = new Top10ListAdapter(this);
		adapter.setStatus(status);
		adapter.setShowRank(true);
		list.setAdapter(adapter);
		adapter.setOnClickListener(this);
		shareMenu = new SharePopMenuView(this, findViewById(R.id.container),
				null);
		getData();
	}

	/**
	 * Reuses one dialog across loads and creates it on first use.
	 */
	private void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("正在加载数据中...");
		}
		progress.show();
	}

	private void getData() {
		// No request is made and no dialog is shown unless a user is enabled.
		if (MengApplication.isUserEnable()) {
			showProgress();
			GetPartyListDetailGenerator gen = new GetPartyListDetailGenerator(
					partyId + "", null);
			gen.sendRequest(this, new TcpCallback() {

				@Override
				public void onSuccess(Serializable obj) {
					progress.dismiss();
					reflesh.onRefreshComplete();
					res = (MMPBMsg.MMPartyAllRes) obj;
					adapter.clear();
					adapter.setData(res.getInfosList());

					// Header rows shift list positions, so the header count is added. For example,
					// position 3 with one header selects list row 4.
					list.setSelection(position + list.getHeaderViewsCount());
				}

				@Override
				public void onFailue(int code, String msg) {
					progress.dismiss();
					reflesh.onRefreshComplete();
					Toast.makeText(getApplicationContext(),
							"请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.shareBtn) {
			MMPBMsg.AttendedInfo attend = (MMPBMsg.AttendedInfo) v.getTag();
			// Compares the logged-in account with the entry owner's account. When they match, the
			// share text speaks in the first person; otherwise it uses the owner's nickname.
			boolean isMe = MengApplication.isUserEnable()
					&& MengApplication.getMMAccount().equals(
							attend.getOwner().getMmAccount());
			String n = "我";
			if (!isMe) {
				n = attend.getOwner().getNickname();
			}
			String title = n + "在My萌参加自拍比赛，光速围观";
			String label = n + "在My萌参加自拍比赛，光速围观，帮" + n + "投票赢大奖！";
			// Rank 1 replaces the label with wording about keeping first place; the title stays
			// the same.
			if (attend.getRank() == 1) {
				label = n + "在My萌参加自拍比赛，目前排名第一，有机会获得现金大奖，帮" + n
						+ "投票保持优势吧！";
			}
			shareMenu.setTitle(title);
			shareMenu.setUrl("http://activity.share-host.example/party/index?item_id=");
			String url = HttpUrls.getImageUrl(attend.getInfo(), 360);
			// The shared image is the cache path for the entry's image URL built at size 360.
			shareMenu.setShareLabel(label, attend.getPartyDetailId(),
					ImageHandler.getInstance().getCachePath(url, 360, false,
							false));
			shareMenu.getInvitingMenuView().show();
		} else if (v.getId() == R.id.commentCount) {
			MMPBMsg.AttendedInfo attend = (MMPBMsg.AttendedInfo) v.getTag();
			// Passes the comment list id, the owner account and the image to the comment screen.
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("id", attend.getCommentListId());
			intent.putExtra("account", attend.getOwner().getMmAccount());
			intent.putExtra("image", attend.getInfo());
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		getData();
	}

	@Override
	public void onLoadMore() {

	}

}
