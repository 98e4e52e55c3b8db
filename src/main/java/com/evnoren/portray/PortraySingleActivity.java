/*
 * Shows one photo page, loaded by the id in the intent's "actionId" extra. onCreate binds the
 * views and click listeners, then calls setData. setData sends a single-photo-page request over
 * the TCP service only while the user is enabled, and keeps a progress dialog up until the
 * callback returns. The success callback stores the response in res. onClick reads res to open the
 * album detail, the owner's zone, the invite screen or the gift list, and does nothing until a
 * response has arrived. onLoginResult calls setData again, so a page opened before login loads
 * once login completes.
 */
package com.evnoren.portray;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.SinglePhotoPageGenerator;
import com.evnoren.service.TcpCallback;
import com.evnoren.ui.InviteNewPortrayActivity;
import com.evnoren.ui.PortrayDetailActivity;
import com.evnoren.ui.PortrayGiftListActivity;
import com.evnoren.ui.UserZoneActivity;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.HttpImageView;
import com.evnoren.views.VoiceView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;

public class PortraySingleActivity extends BaseActivity implements View.OnClickListener{

	private View btnLayout;
	private HttpImageView head;
	private AlbumImageView image;
	/**
	 * Used only as the request key for this page; the album id for later screens comes from the
	 * response instead.
	 */
	private String action_id;
	private TextView moreView;
	private ProgressDialog progress;
	private VoiceView describe;
	/**
	 * Null until the first successful response; every click branch checks it before building an
	 * intent.
	 */
	private MMPBMsg.MMSinglePhotoPageRes res;
	/**
	 * The %d is filled with the album's total photo count in the success callback.
	 */
	private String more_view_label = "查看写真详情(%d)";
	private View inviteBtn;
	private View zoneBtn;
	private View sendGift;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portray_single_activity);
		setBack();
		
		action_id = getIntent().getStringExtra("actionId");
		
		btnLayout = findViewById(R.id.btnLayout);
		
		head = (HttpImageView)findViewById(R.id.head);
		image = (AlbumImageView)findViewById(R.id.image);
		moreView = (TextView)findViewById(R.id.moreView);
		describe = (VoiceView)findViewById(R.id.describe);
		
		
		moreView.setOnClickListener(this);
		head.setOnClickListener(this);
		inviteBtn = findViewById(R.id.inviteBtn);
		inviteBtn.setOnClickListener(this);
		zoneBtn = findViewById(R.id.zoneBtn);
		zoneBtn.setOnClickListener(this);
		sendGift = findViewById(R.id.sendGift);
		sendGift.setOnClickListener(this);
		setData();
	}
	
	/**
	 * Builds the dialog once and reuses it, so a second load after login shows the same dialog
	 * rather than stacking a new one.
	 */
	private void showProgress(){
		if(progress == null){
			progress = new ProgressDialog(this);
			progress.setMessage("正在加载中...");
		}
		progress.show();
	}
	
	private void setData(){
		// With no enabled user nothing is requested and the page stays empty until onLoginResult
		// retries.
		if(MengApplication.isUserEnable()){
			showProgress();
			SinglePhotoPageGenerator gen = new SinglePhotoPageGenerator(action_id);
			gen.sendRequest(this, new TcpCallback(){

				@Override
				public void onSuccess(Serializable obj) {
					progress.dismiss();
					res = (MMPBMsg.MMSinglePhotoPageRes)obj;
					if(res.hasAlbumName()){
						setTitle("来自写真："+res.getAlbumName());
					}
					// The button row is hidden when the photo's owner is the logged-in account, so
					// the invite, zone and gift buttons appear only on other users' photos.
					if(MengApplication.isUserEnable() && res.getUser().getMmAccount().equals(MengApplication.getMMAccount())){
						btnLayout.setVisibility(View.GONE);
					}else{
						btnLayout.setVisibility(View.VISIBLE);
					}
					if(res.getUser().hasHeader()){
						String url = HttpUrls.getImageUrl(res.getUser().getHeader(), 0);
						ImageHandler.getInstance().setImageResource(url, 0, head,getTag(),100,true);
					}
					if(res.hasImage()){
						image.setImage(res.getImage());
					}
					moreView.setText(String.format(more_view_label, res.getTotalPhotos()));
					if(res.hasDesc()){
						try {
							// The description bytes are parsed as a serialized MultiData; if
							// parsing fails, the trace is printed and the VoiceView keeps whatever
							// it showed before.
							MMPBMsg.MultiData multi = MMPBMsg.MultiData.parseFrom(res.getDescBytes());
							describe.setData(multi);
						} catch (InvalidProtocolBufferException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailue(int code, String msg) {
					progress.dismiss();
					// The toast shows the failure code in brackets followed by the server message.
					Toast.makeText(getApplicationContext(), "请求失败["+code+"]:"+msg, Toast.LENGTH_SHORT).show();
				}
				
			});
		}
		
	}


	@Override
	public void onClick(View v) {
		// Views are told apart by identity against the stored fields, so every clickable view must
		// be assigned in onCreate before it can match here.
		if(v == moreView){
			if(res != null){
				Intent intent = new Intent(this,PortrayDetailActivity.class);
				// Sends the album id from the response, not the photo id this screen was opened
				// with, under the "actionId" key.
				intent.putExtra("actionId", res.getAlbumId());
				startActivity(intent);
			}
		}else if(v == head){
			if(res != null){
				// The avatar and the zone button lead to the same place: the owner's zone, keyed
				// by the owner's account.
				Intent intent = new Intent(this,UserZoneActivity.class);
				intent.putExtra("actionId", res.getUser().getMmAccount());
				startActivity(intent);
			}
		}else if(v == inviteBtn){
			if(res != null){
				Intent intent = new Intent(this,InviteNewPortrayActivity.class);
				intent.putExtra("owner", res.getUser());
				startActivity(intent);
			}
		}else if(v == zoneBtn){
			if(res != null){
				Intent intent = new Intent(this,UserZoneActivity.class);
				intent.putExtra("actionId", res.getUser().getMmAccount());
				startActivity(intent);
			}
		}else if(v == sendGift){
			if(res != null){
				// The gift list gets the owner, the album id and the album name together from the
				// same response.
				Intent intent = new Intent(this,PortrayGiftListActivity.class);
				intent.putExtra("owner", res.getUser());
				intent.putExtra("actionId", res.getAlbumId());
				intent.putExtra("album_name", res.getAlbumName());
				startActivity(intent);
			}
		}
	}
	@Override
	public void onLoginResult() {
		super.onLoginResult();
		// Retries the load after login, since setData skips the request while the user is not
		// enabled.
		setData();
	}
	

}
