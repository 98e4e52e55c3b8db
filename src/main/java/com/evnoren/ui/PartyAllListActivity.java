/*
 * Lists every entry of one party with pull-to-refresh and paging, and handles the share and
 * comment buttons on each row. onCreate reads the party id, status and image from the intent,
 * passes the status to the adapter, and loads the first page. getData sends a request only while
 * the user is enabled. Its callback clears the adapter only for a first-page load, appends the
 * infos, and sets load-more from the page size. Load-more uses the listing id of the last row as
 * its cursor. onClick builds share text for a row or opens that row's comment list.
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
import com.evnoren.msg.GetAllPartyGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.party.Top10ListAdapter;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.SharePopMenuView;
import com.evnoren.views.PullDownListView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;

public class PartyAllListActivity extends BaseActivity implements PullDownListView.OnRefreshListioner, View.OnClickListener {
    private int partyId;
    private int status;
    private ProgressDialog progress;
    private MMPBMsg.MMImageInfo myImage;
    private PullDownListView refleshView;
    private ListView list;
    private Top10ListAdapter adapter;
    private SharePopMenuView shareMenu;
    private MMPBMsg.MMPartyAllRes res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.party_all_list_activity);
        setTitle("party");
        setBack();

        partyId = getIntent().getIntExtra("partyId", 0);
        // Without a "status" extra the adapter gets status 1.
        status = getIntent().getIntExtra("status", 1);
        myImage = (MMPBMsg.MMImageInfo) getIntent().getSerializableExtra("myImage");

        refleshView = (PullDownListView) findViewById(R.id.refleshView);
        refleshView.setRefreshListioner(this);

        list = (ListView) findViewById(R.id.list);
        // The footer is added before setAdapter, which older Android ListView versions require.
        list.addFooterView(View.inflate(this, R.layout.party_list_empty_footer, null));
        adapter = new Top10ListAdapter(this);
        adapter.setStatus(status);
        list.setAdapter(adapter);
        adapter.setOnClickListener(this);

        shareMenu = new SharePopMenuView(this, findViewById(R.id.container), null);

        getData(null);
    }

    /**
     * A single dialog is created lazily and reused; each call shows it again.
     */
    private void showProgress() {
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setMessage("正在加载数据中...");
        }
        progress.show();
    }

    private void getData(final String listing_id) {
        // When the user is not enabled, nothing is sent and neither callback runs.
        if (MengApplication.isUserEnable()) {
            // The null check means showProgress runs only for the first load of this activity;
            // later refreshes show no dialog.
            if (listing_id == null && progress == null) {
                showProgress();
            }
            GetAllPartyGenerator gen = new GetAllPartyGenerator(partyId + "", listing_id);
            gen.sendRequest(this, new TcpCallback() {

                @Override
                public void onSuccess(Serializable obj) {
                    progress.dismiss();
                    refleshView.onRefreshComplete();
                    refleshView.onLoadMoreComplete();

                    // The latest response is kept in a field as well as passed to the adapter.
                    res = (MMPBMsg.MMPartyAllRes) obj;
                    if (listing_id == null) {
                        adapter.clear();
                    }
                    adapter.setData(res.getInfosList());
                    // 20 or more infos in the page enable load-more; fewer mean the list is
                    // complete.
                    refleshView.setMore(res.getInfosCount() >= 20);
                }

                @Override
                public void onFailue(int code, String msg) {
                    progress.dismiss();
                    refleshView.onRefreshComplete();
                    refleshView.onLoadMoreComplete();
                    Toast.makeText(getApplicationContext(), "请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        getData(null);
    }

    @Override
    public void onLoadMore() {
        // The last row's listing id asks the server for the rows after it.
        MMPBMsg.AttendedInfo attend = (MMPBMsg.AttendedInfo) adapter.getItem(adapter.getCount() - 1);
        getData(attend.getListingId());
    }

    @Override
    public void onClick(View v) {
        // Both buttons carry their row's AttendedInfo in the view tag, and the branch is chosen by
        // the view id.
        if (v.getId() == R.id.shareBtn) {
            // 分享
            MMPBMsg.AttendedInfo attend = (MMPBMsg.AttendedInfo) v.getTag();
            boolean isMain = false;
            if (MengApplication.isUserEnable()) {
                // The owner counts as the current user only when the accounts match; in that case
                // the text uses the first-person word instead of the owner's nickname.
                isMain = MengApplication.getMMAccount().equals(attend.getOwner().getMmAccount());
            }
            String showAccount = "我";
            if (!isMain) {
                showAccount = attend.getOwner().getNickname();
            }

            String title = showAccount + "在My萌参加自拍比赛，光速围观";
            String label = showAccount + "在My萌参加自拍比赛，光速围观，帮" + showAccount + "投票赢大奖！";
            // The top-ranked entry gets a label that stresses holding first place instead of the
            // general vote appeal.
            if (attend.getRank() == 1) {
                label = showAccount + "在My萌参加自拍比赛，目前排名第一，有机会获得现金大奖，帮" + showAccount + "投票保持优势吧！";
            }
            shareMenu.setTitle(title);
            shareMenu.setUrl("http://activity.example/party/index?item_id=");
            String url = HttpUrls.getImageUrl(attend.getInfo(), 360);
            // The party detail id serves as the shared item id, and the cached 360 image serves as
            // the picture.
            shareMenu.setShareLabel(label, attend.getPartyDetailId(), ImageHandler.getInstance().getCachePath(url, 360, false, false));
            shareMenu.getInvitingMenuView().show();
        } else if (v.getId() == R.id.commentCount) {
            MMPBMsg.AttendedInfo attend = (MMPBMsg.AttendedInfo) v.getTag();
            Intent intent = new Intent(this, CommentListActivity.class);
            // The comment screen receives the row's comment list id, the owner's account and the
            // image.
            intent.putExtra("id", attend.getCommentListId());
            intent.putExtra("account", attend.getOwner().getMmAccount());
            intent.putExtra("image", attend.getInfo());
            startActivity(intent);
        }
    }
}
