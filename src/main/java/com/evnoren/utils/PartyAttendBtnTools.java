package com.evnoren.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.ui.PublishActivity;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

public class PartyAttendBtnTools implements View.OnClickListener{
	
	private Activity activity;
	private int partyId;
	private SharePopMenuView shareMenu;
	private View attendBtn;
	private View overlay;
	private boolean hasAttend;
	private String partyName;
	private MMPBMsg.MMImageInfo image;
	private View takePhoto,uploadPhoto;
	
	public PartyAttendBtnTools(Activity activity,View attendBtn,View overlay){
		this.activity = activity;
		this.attendBtn = attendBtn;
		this.overlay 		= overlay;
		takePhoto		= overlay.findViewById(R.id.takePhoto);
		uploadPhoto		= overlay.findViewById(R.id.uploadPhoto);
		this.overlay.setOnClickListener(this);
		this.attendBtn.setOnClickListener(this);
		takePhoto.setOnClickListener(this);
		uploadPhoto.setOnClickListener(this);
		shareMenu = new SharePopMenuView(activity, activity.findViewById(R.id.container), null);
	}
	
	public void setPartyId(int partyId,String partyName,MMPBMsg.MMImageInfo image){
		this.partyId = partyId;
		this.partyName = partyName;
		this.image = image;
	}
	
	public void setHasAttend(boolean hasAttend,int type){
		this.hasAttend = hasAttend;
		if(type == 0){
			if(hasAttend){
				attendBtn.setBackgroundResource(R.drawable.party_askvote_bg);
			}else{
				attendBtn.setBackgroundResource(R.drawable.party_attend_bg);
			}
		}else if(type == 1){
			if(hasAttend){
				attendBtn.setBackgroundResource(R.drawable.attend_test_2);
			}else{
				attendBtn.setBackgroundResource(R.drawable.canvass_2);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == attendBtn){
			if(hasAttend){
				String shareLabel = SharePopMenuView.createAskVoteShare(partyName);
				String imageUrl = null;
				if(image != null){
					imageUrl = HttpUrls.getImageUrl(image, 360);
				}
				shareMenu.setUrl("http://activity.party-app.example/party/index?id=");
				shareMenu.setShareLabel(shareLabel,partyId+"", 
						ImageHandler.getInstance().getCachePath(imageUrl, 360,false,false));
				shareMenu.getInvitingMenuView().show();
			}else{
				overlay.setVisibility(View.VISIBLE);
			}
		}else if(v == overlay){
			overlay.setVisibility(View.GONE);
		}else if(v == takePhoto){
			overlay.setVisibility(View.GONE);
			Intent intent = new Intent(activity, PublishActivity.class);
			intent.putExtra("onlyOne", true);
			intent.putExtra("type", 1);
			intent.putExtra("initHandle", 1);
			intent.putExtra("partyId", partyId + "");
			activity.startActivityForResult(intent, 1);
		}else if(v == uploadPhoto){
			overlay.setVisibility(View.GONE);
			Intent intent = new Intent(activity, PublishActivity.class);
			intent.putExtra("onlyOne", true);
			intent.putExtra("type", 1);
			intent.putExtra("initHandle", 2);
			intent.putExtra("partyId", partyId + "");
			activity.startActivityForResult(intent, 1);
		}
	}
}
