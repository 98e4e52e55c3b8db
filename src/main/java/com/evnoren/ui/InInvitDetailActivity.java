/*
 * Shows one pending invite's detail and lets the user consider, accept or reject it. onCreate
 * reads the action id from the intent, wires the three buttons, puts an image header above the
 * list and builds a bottom pop-up holding a send-only view for the rejection reply, then starts
 * the load through setData. Each network action shows the shared progress dialog and dismisses it
 * in both callbacks. Consider and reject finish the activity when the response error code is 0.
 * Accept hands off to PublishActivity and finishes only when that returns RESULT_OK. The loaded
 * response is kept in res for the accept button.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.invite.InInviteDetailAdapter;
import com.evnoren.msg.GetPendingListGenerator;
import com.evnoren.msg.InviteConsiderGenerator;
import com.evnoren.msg.InviteRejectGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.PopBottomMenuView;
import com.evnoren.views.PublishSendView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;

public class InInvitDetailActivity extends BaseActivity implements View.OnClickListener, PublishSendView.OnSendListener{

	/**
	 * The three buttons are matched by reference in onClick, so each must keep the exact view that
	 * got this activity as listener.
	 */
	private View consider;
	private View agree;
	private View reject;
	private ListView list;
	/**
	 * Invite identifier from the launching intent; it is sent with the load, consider and reject
	 * requests and passed on as invite_id when accepting.
	 */
	private String actionId;
	/**
	 * Created on first use and then reused by every request; showProgress only swaps its message
	 * and shows it again.
	 */
	private ProgressDialog progress;
	private MMPBMsg.PendingInviteDetailRes res;
	private InInviteDetailAdapter adapter;
	private AlbumImageView image;
	private View btnLayout;
	/**
	 * Bottom pop-up anchored to the list with a single column; its only item is the send layout,
	 * so showing it lets the user write the rejection reply.
	 */
	private PopBottomMenuView rejectMenuView;
	private PublishSendView sendView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_invite_detail_activity);
		setTitle("写真集");
		setBack();
		actionId = getIntent().getStringExtra("actionId");
		consider = findViewById(R.id.consider);
		consider.setOnClickListener(this);
		agree = findViewById(R.id.agree);
		agree.setOnClickListener(this);
		reject = findViewById(R.id.reject);
		reject.setOnClickListener(this);
		btnLayout = findViewById(R.id.btnLayout);
		
		// The inflated header is added as non-selectable (false), and setData later loads the
		// example picture into it.
		image = (AlbumImageView) View.inflate(this, R.layout.invite_image_top, null);
		list = (ListView) findViewById(R.id.list);
		list.addHeaderView(image, null, false);
		adapter = new InInviteDetailAdapter(this);
		list.setAdapter(adapter);
		
		View sendlayout = View.inflate(this, R.layout.base_send_layout, null);
		rejectMenuView = new PopBottomMenuView(list, null);
		rejectMenuView.addMenuItem(sendlayout);
		rejectMenuView.setColumns(1);
		sendView = new PublishSendView(sendlayout);
		sendView.setOnlySendView();
		sendView.clearBackground();
		sendView.setOnSendListener(this);
		// The first load passes a null listing id.
		setData(null);
	}
	private void showProgress(String message){
		if(progress == null)
			progress = new ProgressDialog(this);
		progress.setMessage(message);
		progress.show();
	}
	private void setData(String listing_id) {
		showProgress("正在加载数据...");
		GetPendingListGenerator gen = new GetPendingListGenerator(actionId,listing_id);
		gen.sendRequest(this, new TcpCallback() {
			
			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				res = (MMPBMsg.PendingInviteDetailRes) obj;
				// An empty or missing result hides the button row, since there is nothing to
				// answer; a null result also returns before the title and adapter are touched.
				if(res == null || res.getInvitesCount() == 0){
					btnLayout.setVisibility(View.GONE);
				}
				if(res == null){
					return;
				}
				setTitle(res.getInviteAlbumName());
				adapter.setData(res.getInvitesList());
				if(res.hasExample()){
					MMPBMsg.MMImageInfo example = res.getExample();
					// The width value 360 is used both to build the image URL and as the size
					// passed to ImageHandler.
					String url = HttpUrls.getImageUrl(example, 360);
					ImageHandler.getInstance().setImageResource(url, 0, image, toString(), 360);
				}
			}
			
			@Override
			public void onFailue(int code, String msg) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "请求失败["+code+"]:"+msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v == consider){
			toConsider();
		}else if(v == agree){
			Intent intent = new Intent(this,PublishActivity.class);
			intent.putExtra("invite_id", actionId);
			// res comes from the load in setData; the album name is taken from it once loaded.
			intent.putExtra("album_name", res != null ? res.getInviteAlbumName() : null);
			intent.putExtra("type", 3);
			// Request code 10022 is the one onActivityResult checks before finishing.
			startActivityForResult(intent, 10022);
		}else if(v == reject){
			rejectMenuView.show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepted: closes as consider and reject do, instead of offering the answered invite.
		if(requestCode == 10022 && resultCode == RESULT_OK){
			finish();
		}
	}
	private void toConsider(){
		showProgress("正在处理数据，请稍候...");
		InviteConsiderGenerator gen = new InviteConsiderGenerator(actionId);
		gen.sendRequest(this, new TcpCallback() {
			
			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				// Unchecked cast of the response; error code 0 closes the screen, and any other
				// value keeps it open so the user can try again.
				MMPBMsg.MMBeginThinkingRes res = (MMPBMsg.MMBeginThinkingRes) obj;
				if(res.getErrorCode() == 0){
					Toast.makeText(getApplicationContext(), "考虑成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "考虑失败，请稍候重试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailue(int code, String msg) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "请求失败["+code+"]:"+msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void onSend(int type, ByteString data) {
		showProgress("正在处理数据，请稍候...");
		MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
		multi.setType(type);
		multi.setData(data);
		InviteRejectGenerator gen = new InviteRejectGenerator(actionId,multi.build());
		gen.sendRequest(this, new TcpCallback() {
			
			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				MMPBMsg.MMRejectRes res = (MMPBMsg.MMRejectRes) obj;
				if(res.getErrorCode() == 0){
					Toast.makeText(getApplicationContext(), "婉拒成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "婉拒失败，请稍候重试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailue(int code, String msg) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "请求失败["+code+"]:"+msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void onPreview(int type, ByteString data) {
		
	}
}
