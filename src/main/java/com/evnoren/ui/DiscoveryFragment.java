/*
 * Discovery feed: loads hotspot pages by listing id into a pull-down list whose header shows a
 * party banner and up to ten recommended users. A listing id of 0 means the first page. It is used
 * by the initial load, pull-to-refresh and retry, and it replaces the rows and rebuilds the
 * header. Load-more passes the listing id of the last row as the cursor. The first successful load
 * ever also shows a three-step tutorial on the host activity's overlay, remembered through a
 * shared-preference flag. A single onClick sends share buttons, the banner, retry, the overlay and
 * avatar taps to their actions.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.hotspot.NewHotSpotAdapter;
import com.evnoren.msg.GetNewHotSpotGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.SharePopMenuView;
import com.evnoren.utils.SharedPreferenceTool;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.FullImageView;
import com.evnoren.views.PullDownListView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class DiscoveryFragment extends Fragment implements View.OnClickListener,
		PullDownListView.OnRefreshListioner {
	public static final String TAG = "discovery";
	private View content;
	private PullDownListView reflesh;
	private ListView list;
	private NewHotSpotAdapter adapter;
	private ProgressDialog progress;
	private View errorPage;
	private SharePopMenuView shareMenu;

	private View retry;

	private FullImageView partyTopImage;

	private View recommendTitle;

	private View recommendUserLayout1;
	private View recommendUserLayout2;
	private View recommendUserLayout3;
	private View recommendUserLayout4;

	/**
	 * Ten user slots whose index i matches inviteIds[i] and nameIds[i], so each slot's name and
	 * invite views are found by the same index.
	 */
	private LinearLayout[] userItems = new LinearLayout[10];
	private int[] inviteIds = { R.id.invite1, R.id.invite2, R.id.invite3,
			R.id.invite4, R.id.invite5, R.id.invite6, R.id.invite7,
			R.id.invite8, R.id.invite9, R.id.invite10 };
	private int[] nameIds = { R.id.name1, R.id.name2, R.id.name3, R.id.name4,
			R.id.name5, R.id.name6, R.id.name7, R.id.name8, R.id.name9,
			R.id.name10 };

	private View guideOverlay;
	/**
	 * Index of the next tutorial page to show; the pages run 0 to 2, and 3 hides the overlay.
	 */
	private int currentGuide;
	private View tutorial_1;
	private View tutorial_2;
	private View tutorial_3;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		content = inflater.inflate(R.layout.discovery_activity, null, false);
		reflesh = (PullDownListView) content.findViewById(R.id.reflesh);
		reflesh.setRefreshListioner(this);
		list = (ListView) content.findViewById(R.id.list);
		View header = inflater.inflate(R.layout.hot_spot_list_header, null);
		partyTopImage = (FullImageView) header
				.findViewById(R.id.partyTopImage);
		partyTopImage.setOnClickListener(this);
		
		recommendTitle = header.findViewById(R.id.recommendTitle);
		recommendUserLayout1 = header.findViewById(R.id.recommendUserLayout1);
		recommendUserLayout2 = header.findViewById(R.id.recommendUserLayout2);
		recommendUserLayout3 = header.findViewById(R.id.recommendUserLayout3);
		recommendUserLayout4 = header.findViewById(R.id.recommendUserLayout4);
		
		tutorial_1 = header.findViewById(R.id.tutorial_1);
		tutorial_2 = header.findViewById(R.id.tutorial_2);
		tutorial_3 = header.findViewById(R.id.tutorial_3);
		
		userItems[0] = (LinearLayout)header.findViewById(R.id.userItem1);
		userItems[1] = (LinearLayout)header.findViewById(R.id.userItem2);
		userItems[2] = (LinearLayout)header.findViewById(R.id.userItem3);
		userItems[3] = (LinearLayout)header.findViewById(R.id.userItem4);
		userItems[4] = (LinearLayout)header.findViewById(R.id.userItem5);
		userItems[5] = (LinearLayout)header.findViewById(R.id.userItem6);
		userItems[6] = (LinearLayout)header.findViewById(R.id.userItem7);
		userItems[7] = (LinearLayout)header.findViewById(R.id.userItem8);
		userItems[8] = (LinearLayout)header.findViewById(R.id.userItem9);
		userItems[9] = (LinearLayout)header.findViewById(R.id.userItem10);
		
		
		// Passing false as the selectable flag keeps the header from being treated as a clickable
		// list row; the header's own views still take clicks.
		list.addHeaderView(header, null, false);

		adapter = new NewHotSpotAdapter(getActivity());
		adapter.setOnClickListener(this);

		list.setAdapter(adapter);
		errorPage = content.findViewById(R.id.errorPage);
		retry = content.findViewById(R.id.retry);
		retry.setOnClickListener(this);

		shareMenu = new SharePopMenuView(getActivity(),
				content.findViewById(R.id.container), null);

		
		// The overlay comes only from a BaseActivity host; with any other host it stays null.
		if(getActivity() instanceof BaseActivity){
			guideOverlay = ((BaseActivity)getActivity()).getGuideOverlay();
		}
		
		getData(0);
		return content;
	}

	private void getData(final int listing_id) {
		// The progress dialog is created only once, so it appears only on the first load; later
		// refreshes and retries rely on the pull-down indicator.
		if (listing_id == 0 && progress == null) {
			showProgress();
		}
		new GetNewHotSpotGenerator(listing_id).sendRequest(getActivity(),
				new TcpCallback() {

					@Override
					public void onSuccess(Serializable obj) {
						progress.dismiss();
						// Both completion calls are made because the same callback serves refresh
						// and load-more.
						reflesh.onRefreshComplete();
						reflesh.onLoadMoreComplete();
						MMPBMsg.MMNewHotspotRes res = (MMPBMsg.MMNewHotspotRes) obj;
						if (res == null) {
							// A null response shows the error page only when there are no rows
							// left to display.
							if (adapter.getCount() == 0) {
								errorPage.setVisibility(View.VISIBLE);
							} else {
								errorPage.setVisibility(View.GONE);
							}
						} else {
							// The flag is saved before the overlay appears, so the tutorial shows
							// once. showGuidePage(0) shows the first page and leaves currentGuide
							// at 1 for the next overlay click.
							if (!SharedPreferenceTool
									.getBooleanValue("notfirstLoading", false)) {
								SharedPreferenceTool
										.putValue("notfirstLoading", true);

								guideOverlay.setVisibility(View.VISIBLE);
								guideOverlay.setOnClickListener(DiscoveryFragment.this);
								currentGuide = 0;
								showGuidePage(currentGuide++);
								
							}

							errorPage.setVisibility(View.GONE);
							// Load-more stays enabled only while the response carries at least one
							// recommended user.
							reflesh.setMore(res.getUserCount() > 0);
							// On the first page the adapter is cleared before the new rows are
							// set, so a refresh does not keep older rows.
							if (listing_id == 0) {
								adapter.clear();
							}
							adapter.setData(res.getWaterfallList());

							// The header (banner and recommended users) is only rebuilt by
							// first-page responses.
							if (listing_id == 0) {
								if (res.hasPartyTop()
										&& res.getPartyTop().getImageInfoCount() > 0) {
									partyTopImage.setVisibility(View.VISIBLE);
									// The banner's tag holds the party action id that onClick
									// parses to open PartyHomeActivity; the first image is loaded
									// at width 720.
									partyTopImage.setTag(res.getPartyTop()
											.getActionId());
									String url = HttpUrls.getImageUrl(res
											.getPartyTop().getImageInfo(0), 720);
									ImageHandler.getInstance()
											.setImageResource(url,
													0,
													partyTopImage,
													getTheTag(),
													720);
								} else {
									partyTopImage.setVisibility(View.GONE);
								}
								setUsers(res);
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
						if (getActivity() != null) {
							Toast.makeText(getActivity(),
									"请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT)
									.show();
						}
						if (adapter.getCount() == 0) {
							errorPage.setVisibility(View.VISIBLE);
						} else {
							errorPage.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Rows are shown by user count: row 1 from 1 user, row 2 above 2, row 3 above 5, row 4 above
	 * 7. For example, with 4 users rows 1 and 2 show, slots 0 to 3 are filled, and slots 4 to 9
	 * are made invisible so they still keep their space.
	 */
	private void setUsers(MMPBMsg.MMNewHotspotRes res) {
		if (res.getUserCount() > 0) {
			recommendTitle.setVisibility(View.VISIBLE);
			recommendUserLayout1.setVisibility(View.VISIBLE);
			if(res.getUserCount() > 7){
				recommendUserLayout4.setVisibility(View.VISIBLE);
			}else{
				recommendUserLayout4.setVisibility(View.GONE);
			}
			if(res.getUserCount() > 5){
				recommendUserLayout3.setVisibility(View.VISIBLE);
			}else{
				recommendUserLayout3.setVisibility(View.GONE);
			}
			if(res.getUserCount() > 2){
				recommendUserLayout2.setVisibility(View.VISIBLE);
			}else{
				recommendUserLayout2.setVisibility(View.GONE);
			}
			
			// Only the first ten users have slots; a larger count fills all ten.
			for(int i = 0;i<userItems.length;i++){
				if(i < res.getUserCount()){
					userItems[i].setVisibility(View.VISIBLE);
					TextView name = (TextView)userItems[i].findViewById(nameIds[i]);
					name.setText(res.getUser(i).getUser().getNickname());
					// The avatar is expected to be the slot's first child. Its tag_value holds the
					// account, which onClick's last branch reads to open UserZoneActivity.
					AlbumImageView img = (AlbumImageView)userItems[i].getChildAt(0);
					String url = HttpUrls.getImageUrl(res.getUser(i).getUser().getHeader(), 0);
					ImageHandler.getInstance().setImageResource(url, 0, img, getTheTag(), 360);
					img.setTag(R.id.tag_value,  res.getUser(i).getUser().getMmAccount());
					img.setOnClickListener(this);
					
					View invite = userItems[i].findViewById(inviteIds[i]);
					// The invite view carries the user object itself, which its listener passes as
					// "owner" to InviteNewPortrayActivity.
					invite.setTag(res.getUser(i).getUser());
					invite.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							MMPBMsg.MMSimpleUserInfo user = (MMPBMsg.MMSimpleUserInfo)v.getTag();
							Intent intent = new Intent(v.getContext(),InviteNewPortrayActivity.class);
							intent.putExtra("owner", user);
							v.getContext().startActivity(intent);
						}
						
					});
				}else{
					userItems[i].setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// With no users every row and the title are hidden; slot visibility is left as it was.
			recommendUserLayout1.setVisibility(View.GONE);
			recommendUserLayout2.setVisibility(View.GONE);
			recommendUserLayout3.setVisibility(View.GONE);
			recommendUserLayout4.setVisibility(View.GONE);
			recommendTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides all three pages and then shows the one for position 0 to 2; position 3 hides the whole
	 * overlay, and any other value leaves all three hidden.
	 */
	private void showGuidePage(int position){
		tutorial_1.setVisibility(View.GONE);
		tutorial_2.setVisibility(View.GONE);
		tutorial_3.setVisibility(View.GONE);
		switch(position){
		case 0:
			tutorial_1.setVisibility(View.VISIBLE);
			break;
		case 1:
			tutorial_2.setVisibility(View.VISIBLE);
			break;
		case 2:
			tutorial_3.setVisibility(View.VISIBLE);
			break;
		case 3:
			guideOverlay.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * The host activity's string form is used as the tag for image loads, so this must only be
	 * called while the fragment is attached.
	 */
	public String getTheTag() {
		return getActivity().toString();
	}

	private void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(getActivity());
			progress.setMessage("正在加载数据中...");
		}
		progress.show();
	}
	
	public void scrollToTop(){
		list.smoothScrollToPosition(0);
	}

	//友盟自定义界面名称，用于标明用户的界面跳转数据
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart(TAG);// 手动统计页面(通常放在onResume中)
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(TAG);// (通常放在onPause中)
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.share){
			// The share button's tag is the feed element it belongs to.
			MMPBMsg.MMNewHotspotRes.element ele = (MMPBMsg.MMNewHotspotRes.element) v.getTag();
			String label = SharePopMenuView.createAlbumShare(
					ele.getUser().getNickname(),
					ele.getAlbumTitle(),
					ele.getUser().getAge(),
					ele.getUser().getHoroscope(),
					ele.getUser().getCity(),
					ele.getUser().getMmAccount());
			// Party entries (type 2) share the party's page, the others the album's.
			if(ele.getType() == 2){
				shareMenu.setUrl("http://activity.sample.example/party/index?item_id=");
			}else{
				shareMenu.setUrl("http://entry.share-app.example/share?item_id=");
			}
			// Shares the local cache path of the element's image at size 360, not its remote URL.
			String url = ImageHandler.getInstance().getCachePath(HttpUrls.getImageUrl(ele.getImageInfo(), 360), 360, false, false);
			shareMenu.setShareLabel(label,ele.getItemId()+"",url);
			shareMenu.getInvitingMenuView().show();
		} else if (v.getId() == R.id.partyTopImage) {
			int actionId = Integer.parseInt(v.getTag().toString());
			Intent intent = new Intent(getActivity(), PartyHomeActivity.class);
			intent.putExtra("partyId", actionId);
			getActivity().startActivity(intent);
		} else if(v == retry){
			getData(0);
		}else if(v == guideOverlay){
			// Overlay taps move the tutorial on: currentGuide 1 shows page 1, 2 shows page 2, and
			// 3 hides the overlay and leaves 4, after which further taps do nothing.
			if(currentGuide < 4){
				showGuidePage(currentGuide++);
			}
		}else {
			// Any other click is taken to be a recommended-user avatar whose tag_value holds the
			// account.
			String actionId = v.getTag(R.id.tag_value).toString();
			Intent intent = new Intent(getActivity(), UserZoneActivity.class);
			intent.putExtra("actionId", actionId);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		getData(0);
	}

	@Override
	public void onLoadMore() {
		// The last row's listing id is the cursor for the next page, so this needs at least one
		// row in the adapter.
		MMPBMsg.MMNewHotspotRes.element ele = (MMPBMsg.MMNewHotspotRes.element) adapter.getItem(adapter
				.getCount() - 1);
		getData(ele.getListingId());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A contact picked for a share (ShareTools' request 101), through HomeActivity.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			// The returned data is passed on to the share tools to complete a share to a contact.
			shareMenu.getShareTools().setResultForContact(data.getData());
		}
	}
}
