/*
 * Shows a pull-to-refresh list of the newest activity entries and opens a share menu for a tapped
 * entry. onCreateView wires the pull-down view, list and adapter, then loads the first page. A
 * refresh passes a null listing id and load-more passes the adapter's last listing id. Both go
 * through getData, whose callback stops the refresh and load-more animations, clears the adapter
 * only for a first-page load, and appends what arrived. onClick decodes the tapped element into
 * album or party data to fill the one shared share menu, and onActivityResult hands a picked
 * contact to that menu's share tools.
 */
package com.evnoren.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.R;
import com.evnoren.activity.NewestAdapter;
import com.evnoren.msg.GetNewActivityGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.SharePopMenuView;
import com.evnoren.views.PullDownListView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

/**
 * <PRE>
 *最新更新页面
 */
public class NewestFragment extends Fragment implements PullDownListView.OnRefreshListioner, View.OnClickListener {
    public static final String TAG = "moving_newest";
    private PullDownListView reflesh;
    private ListView list;
    private NewestAdapter adapter;
    private SharePopMenuView shareMenu;
    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View content = inflater.inflate(R.layout.moving_newest_fragment, null);

        reflesh = (PullDownListView) content.findViewById(R.id.refleshView);
        reflesh.setRefreshListioner(this);
        list = (ListView) content.findViewById(R.id.list);
        adapter = new NewestAdapter(getActivity());
        adapter.setOnClickListener(this);
        list.setAdapter(adapter);
        // One share menu is built here and reused by every click, so each click must set its own
        // link, label and image before showing it.
        shareMenu = new SharePopMenuView(getActivity(), reflesh, null);

        // A null listing id means "start from the top", which also lets getData show the loading
        // dialog.
        getData(null);

        return content;
    }

    private void getData(final String listing_id) {
        // The dialog appears only for a first-page load, and only while the field is still null;
        // the field is never cleared, so later refreshes run without a dialog.
        if (listing_id == null && progress == null) {
            progress = new ProgressDialog(getActivity());
            progress.setMessage("正在加载数据中...");
            progress.show();
        }
        GetNewActivityGenerator gen = new GetNewActivityGenerator(listing_id);
        gen.sendRequest(getActivity(), new TcpCallback() {

            @Override
            public void onSuccess(Serializable obj) {
                if (progress != null) {
                    progress.dismiss();
                }
                // Both completion calls run whichever gesture started the request, so any running
                // animation stops.
                reflesh.onRefreshComplete();
                reflesh.onLoadMoreComplete();
                MMPBMsg.MMNewActivitiesRes res = (MMPBMsg.MMNewActivitiesRes) obj;
                // Only a first-page load replaces the list; a load-more response is appended after
                // the rows already shown.
                if (listing_id == null) {
                    adapter.clear();
                }
                adapter.setData(res.getWaterfallList());
                // A full page keeps load-more on: 20 entries enables it, while 12 entries means
                // the end was reached and it is turned off.
                reflesh.setMore(res.getWaterfallCount() >= 20);
            }

            @Override
            public void onFailue(int code, String msg) {
                if (progress != null) {
                    progress.dismiss();
                }
                reflesh.onRefreshComplete();
                reflesh.onLoadMoreComplete();
                // The response can arrive after the fragment has left its activity; then
                // getActivity() is null and no toast is shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        // Page tracking is paired by TAG: the page ends on pause and starts again on resume.
        MobclickAgent.onPageEnd(TAG);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onRefresh() {
        getData(null);
    }

    @Override
    public void onLoadMore() {
        // The last listing id already shown is the cursor for the next page.
        getData(adapter.getLastListingId());
    }

    @Override
    public void onClick(View v) {
        // The adapter stores the clicked entry in the view's tag. Type 0 content is parsed as a
        // serialized album message and type 2 as a party message.
        MMPBMsg.MMNewActivitiesRes.element ele = (MMPBMsg.MMNewActivitiesRes.element) v.getTag();
        String label, url;
        if (ele.getType() == 0) {
            try {
                MMPBMsg.MMNewActivitiesRes.album a = MMPBMsg.MMNewActivitiesRes.album.parseFrom(ele.getContent());
                label = SharePopMenuView.createAlbumShare(a.getUser().getNickname(), a.getAlbumTitle(), a.getUser()
                        .getAge(), a.getUser().getHoroscope(), a.getUser().getCity(), a.getUser().getMmAccount());
                // The entry image at size 360 is resolved to its local cache path and used as the
                // share picture.
                url = ImageHandler.getInstance().getCachePath(HttpUrls.getImageUrl(a.getImageInfo(), 360), 360, false, false);
                shareMenu.setUrl("http://entry.share-app.example/share?item_id=");
                shareMenu.setShareLabel(label, a.getItemId() + "", url);
            } catch (InvalidProtocolBufferException e) {
                // A parse failure is only logged, and the menu below is still shown.
                e.printStackTrace();
            }
        } else if (ele.getType() == 2) {
            try {
                MMPBMsg.MMNewActivitiesRes.party a = MMPBMsg.MMNewActivitiesRes.party.parseFrom(ele.getContent());
                label = SharePopMenuView.createPartyShare(a.getUser().getNickname(), a.getPartyTitle(), a.getUser()
                        .getAge(), a.getUser().getHoroscope(), a.getUser().getCity(), a.getUser().getMmAccount());
                // Each branch sets its own link, as the share tools are shared.
                shareMenu.setUrl("http://activity.example/party/index?item_id=");
                url = ImageHandler.getInstance().getCachePath(HttpUrls.getImageUrl(a.getImageInfo(), 360), 360, false, false);
                shareMenu.setShareLabel(label, a.getItemId() + "", url);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        shareMenu.getInvitingMenuView().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A contact picked for a share (ShareTools' request 101), through HomeActivity.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            shareMenu.getShareTools().setResultForContact(data.getData());
        }
    }
}
