/*
 * Shows an activity feed in a pull-to-refresh list and switches to a grid of recommended users
 * when the first page comes back empty. onResume, pull-down refresh and reflesh() all request the
 * first page with a null listing id, while load-more passes the adapter's last listing id to page
 * forward. Each successful reply is folded into ActivityCiteEntity objects: adjacent feeds that
 * share an action id are merged, and each nested payload is decoded according to the entity's
 * type. Tapping a list row opens a detail screen chosen by that type, tapping a grid cell opens
 * that user's zone, and tapping the header text reloads the recommendations.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.activity.ActivityCiteAdapter;
import com.evnoren.activity.ActivityCiteEntity;
import com.evnoren.activity.RecommendAdapter;
import com.evnoren.msg.MMActivityGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MMRecommendGenerator;
import com.evnoren.service.TcpCallback;
import com.evnoren.views.PullDownListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CiteFragement extends Fragment implements PullDownListView.OnRefreshListioner, AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String TAG = "moving_cite";
	private PullDownListView reflesh;
	private ListView list;
	private ActivityCiteAdapter adapter;
	private ProgressDialog progress;
	
	private TextView name;
	private View recommendLayout;
	private GridView recommendContent;
	private RecommendAdapter recommendAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.activity_cite_activity, null);
		reflesh = (PullDownListView) content.findViewById(R.id.refleshView);
		reflesh.setRefreshListioner(this);
		list = (ListView) content.findViewById(R.id.list);
		adapter = new ActivityCiteAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		name = (TextView) content.findViewById(R.id.name);
		name.setText(Html.fromHtml("<font color='#689bae'>My萌小秘书</font>：推荐新好友（<u>换一批</u>）"));
		name.setOnClickListener(this);
		recommendLayout = content.findViewById(R.id.recommendLayout);
		recommendContent = (GridView) content.findViewById(R.id.content);
		recommendAdapter = new RecommendAdapter(getActivity());
		recommendContent.setAdapter(recommendAdapter);
		recommendContent.setOnItemClickListener(this);
		// Screens 960 pixels tall or shorter show the recommendation grid in four columns; taller
		// screens keep the column count set by the layout.
		if(MengApplication.screen_height <= 960){
			recommendContent.setNumColumns(4);
		}
		return content;
	}
	
	/**
	 * Public entry point that reloads the feed from its first page.
	 */
	public void reflesh(){
		getData(null);
	}
	
	/**
	 * A null listingId means a fresh first page: on success the adapter is cleared first, and an
	 * empty reply shows recommendations. A non-null id skips the clear and treats an empty reply
	 * as the end of paging.
	 */
	private void getData(final String listingId){
		// The dialog is built only while the field is null, and nothing here resets it to null. So
		// only the first full load in this fragment's life creates and shows it; later calls only
		// dismiss the existing dialog.
		if(listingId == null && progress == null){
			progress = new ProgressDialog(getActivity());
			progress.setMessage("加载数据中");
			progress.show();
		}
		MMActivityGenerator gen = new MMActivityGenerator(listingId);
		gen.sendRequest(getActivity(), new TcpCallback() {
			
			@Override
			public void onSuccess(Serializable obj) {
				if(progress != null){
					progress.dismiss();
				}
				// Both the refresh and the load-more indicators are ended on every reply, because
				// the same callback serves either gesture.
				reflesh.onRefreshComplete();
				reflesh.onLoadMoreComplete();
				MMPBMsg.MMActivityFeedRes res = (MMPBMsg.MMActivityFeedRes) obj;
				if(res != null && res.getDataCount() > 0){
					reflesh.setVisibility(View.VISIBLE);
					list.setVisibility(View.VISIBLE);
					recommendLayout.setVisibility(View.GONE);
					if(listingId == null){
						adapter.clear();
					}
					List<ActivityCiteEntity> data = new ArrayList<ActivityCiteEntity>();
					ActivityCiteEntity entity;
					MMPBMsg.MMActivityFeed feed;
					MMPBMsg.MMActivityFeed.MMFeedData fData;
					// Feeds merge only when they are adjacent: action ids A, A, B give two
					// entries, but A, B, A give three.
					for(int i=0;i<res.getDataCount();i++){
						feed = res.getData(i);
						// consecutive feeds with the same action id are merged into one entry
						if(data.size() > 0 && data.get(data.size()-1).actionId.equals(feed.getActionId())){
							entity = data.get(data.size()-1);
						}else{
							entity = new ActivityCiteEntity();
							data.add(entity);
						}
						// On a merged entry these scalar fields are overwritten by the later feed,
						// while images and invite items keep accumulating across feeds.
						entity.actionId = feed.getActionId();
						entity.type = feed.getType();
						entity.listingId = feed.getListingId();
						entity.user = feed.getUser();
						entity.actionName = feed.getActionName();
						for(int j=0;j<feed.getFeedsCount();j++){
							fData = feed.getFeeds(j);
							// Type 0 entries collect images: payload type 1 supplies the title,
							// and payload type 2 supplies a timestamp plus images appended to the
							// list.
							if(entity.type == 0){
								if(entity.images == null){
									entity.images = new ArrayList<MMPBMsg.MMImageInfo>();
								}
								if(fData.getType() == 1){
									// A payload that fails to parse is printed and skipped, so the
									// entry keeps whatever the other payloads set.
									try {
										MMPBMsg.MMActivityFeed.MMAlbumTopInfo info = MMPBMsg.MMActivityFeed.MMAlbumTopInfo.parseFrom(fData.getData());
										if(info.hasTitler()){
											entity.titler = info.getTitler();
										}
									} catch (InvalidProtocolBufferException e) {
										e.printStackTrace();
									}
								}else if(fData.getType() == 2){
									try {
										MMPBMsg.MMActivityFeed.MMImagesInfo info = MMPBMsg.MMActivityFeed.MMImagesInfo.parseFrom(fData.getData());
										entity.timestamp = info.getCreatedTimestamp();
										entity.images.addAll(info.getImagesList());
									} catch (InvalidProtocolBufferException e) {
										e.printStackTrace();
									}
								}
							}else if(entity.type == 1){
								if(entity.invite == null){
									entity.createInvite();
								}
								if(fData.getType() == 1){
									try {
										MMPBMsg.MMActivityFeed.MMAlbumTopInfo info = MMPBMsg.MMActivityFeed.MMAlbumTopInfo.parseFrom(fData.getData());
										if(info.hasTitler()){
											entity.titler = info.getTitler();
										}
									} catch (InvalidProtocolBufferException e) {
										e.printStackTrace();
									}
								}else if(fData.getType() == 2){
									try {
										MMPBMsg.MMActivityFeed.MMThinkingInviteInfo info = MMPBMsg.MMActivityFeed.MMThinkingInviteInfo.parseFrom(fData.getData());
										entity.invite.example = info.getExampleImg();
									} catch (InvalidProtocolBufferException e) {
										e.printStackTrace();
									}
								}else if(fData.getType() == 5 || fData.getType() == 4){
									try {
										MMPBMsg.MMActivityFeed.MMMegaphone info = MMPBMsg.MMActivityFeed.MMMegaphone.parseFrom(fData.getData());
										ActivityCiteEntity.inviteItem iviteItem = entity.createInviteItem();
										iviteItem.timestamp = info.getCreatedTimestamp();
										iviteItem.describe = info.getData();
										entity.invite.items.add(iviteItem);
									} catch (InvalidProtocolBufferException e) {
										e.printStackTrace();
									}
								}
							}else if(entity.type == 2){
								// Type 2 entries read only payload type 2. createParty runs for
								// each such payload, and the party fields plus the entity
								// timestamp are then set from it.
								if(fData.getType() == 2){
									try {
										MMPBMsg.MMActivityFeed.MMPartyItemInfo info = MMPBMsg.MMActivityFeed.MMPartyItemInfo.parseFrom(fData.getData());
										entity.createParty();
										entity.party.image = info.getImages();
										entity.party.rank = info.getRank();
										entity.party.totalVotes = info.getTotalVotes();
										entity.timestamp = info.getCreatedTimestamp();
										entity.party.describe = info.getDescribe();
									} catch (InvalidProtocolBufferException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					adapter.setData(data);
					// Twenty or more raw feeds count as a full page, so more may follow. The count
					// is taken before merging, so 20 feeds folded into 12 entries still enable
					// load-more.
					reflesh.setMore(res.getDataCount() >= 20);
				}else if(listingId != null){
					// A load-more that returns nothing keeps the entries already shown.
					reflesh.setMore(false);
				}else{
					// Only an empty first page reaches this branch. The list is hidden, and
					// recommendations are fetched only if the grid holds no users yet.
					list.setVisibility(View.GONE);
					reflesh.setVisibility(View.GONE);
					recommendLayout.setVisibility(View.VISIBLE);
					if(recommendAdapter.getCount() == 0){
						refleshRecommend();
					}
				}
			}
			
			@Override
			public void onFailue(int code, String msg) {
				if(progress != null){
					progress.dismiss();
				}
				reflesh.onRefreshComplete();
				reflesh.onLoadMoreComplete();
				if(getActivity() != null){
					Toast.makeText(getActivity(), "请求失败["+code+"]:"+msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Loads recommended users into the grid. It shares the progress field with getData, so at most
	 * one dialog is ever created between the two methods.
	 */
	private void refleshRecommend(){
		if(progress == null){
			progress = new ProgressDialog(getActivity());
			progress.setMessage("加载数据中");
			progress.show();
		}
		MMRecommendGenerator gen = new MMRecommendGenerator();
		gen.sendRequest(getActivity(), new TcpCallback() {
			
			@Override
			public void onSuccess(Serializable obj) {
				if(progress != null){
					progress.dismiss();
				}
				reflesh.onRefreshComplete();
				MMPBMsg.MMRecommandUsersRes res = (MMPBMsg.MMRecommandUsersRes) obj;
				recommendAdapter.setData(res.getUserRecommandedList());
			}
			
			@Override
			public void onFailue(int code, String msg) {
				progress.dismiss();
				if(getActivity() != null){
					Toast.makeText(getActivity(), "请求失败["+code+"]:"+msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics page tracking is ended here and started again in onResume, so it covers only
		// the time the page is visible.
		MobclickAgent.onPageEnd(TAG);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// The first page is reloaded on every resume, so the feed is fetched again each time the
		// user returns.
		getData(null);
	}

	@Override
	public void onRefresh() {
		getData(null);
	}

	@Override
	public void onLoadMore() {
		// The adapter's last listing id becomes the cursor for the next page request.
		getData(adapter.getLastListingId());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == list){
			try {
				// Row positions include any list headers, so the header count is subtracted before
				// indexing the adapter. Any exception, such as one from a bad position or a
				// missing user, is printed and the tap does nothing.
				ActivityCiteEntity entity = (ActivityCiteEntity) adapter.getItem(position - list.getHeaderViewsCount());
				switch(entity.type){
				case 0:{
					Intent intent = new Intent(getActivity(), PortrayDetailActivity.class);
					intent.putExtra("actionId", entity.actionId);
					getActivity().startActivity(intent);
				}break;
				case 1:{
					Intent intent = new Intent(getActivity(), InviteDetailActivity.class);
					intent.putExtra("actionId", entity.actionId);
					getActivity().startActivity(intent);
				}break;
				case 2:{
					Intent intent = new Intent(getActivity(), PartyHomeActivity.class);
					// A party entry passes its action id as an integer party id, so the id must be
					// numeric; if it is not, the catch swallows the failure and no screen opens.
					intent.putExtra("partyId", Integer.parseInt(entity.actionId));
					intent.putExtra("currentAccount", entity.user.getMmAccount());
					getActivity().startActivity(intent);
				}break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(parent == recommendContent){
			// The grid has no headers, so its position indexes the adapter directly. The user's
			// account travels under the same actionId key the detail screens use.
			MMPBMsg.MMSimpleUserInfo user = (MMPBMsg.MMSimpleUserInfo) recommendAdapter.getItem(position);
			Intent intent = new Intent(getActivity(), UserZoneActivity.class);
			intent.putExtra("actionId", user.getMmAccount());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the header text is wired to this listener; each tap reloads the recommendations.
		if(v == name){
			refleshRecommend();
		}
	}

}
