/*
 * Cycles a list of top messages in a ViewFlipper and lets the user edit the page marked as their
 * own wish. The constructor sets the flip animations and builds a send-only PublishSendView inside
 * a bottom pop menu. It also ties the auto-advance timer to the flipper's window attachment.
 * setTopMessage rebuilds the pages and starts rotation when there are two or more. setParams must
 * run before a send, because onSend builds the wish request from the stored type and action id.
 * Clicking the user's own page opens the menu, and onSend and onPreview write the new content into
 * that page's VoiceView.
 */
package com.evnoren.portray;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.protobuf.ByteString;
import com.evnoren.R;
import com.evnoren.entitys.PortrayTopMessageEntity;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.SetMyWishGenerator;
import com.evnoren.service.TcpCallback;
import com.evnoren.views.PopBottomMenuView;
import com.evnoren.views.PublishSendView;
import com.evnoren.views.VoiceView;

import java.io.Serializable;
import java.util.List;

public class PortrayTopMessageView implements View.OnClickListener,PublishSendView.OnSendListener{

	private ViewFlipper flipper;
	private List<PortrayTopMessageEntity> top;
	/**
	 * One handler drives the rotation; its queue is cleared on every start and on detach, so at
	 * most one rotation runnable is pending.
	 */
	private Handler handler = new Handler();
	private PublishSendView sendView;
	private PopBottomMenuView editMenu;
	/**
	 * The page of the entry marked as the user's wish; onSend and onPreview write into its content
	 * view.
	 */
	private View myView;
	private String action_id;
	private int type;

	public PortrayTopMessageView(ViewFlipper flipper,View parentView){
		this.flipper = flipper;
		flipper.setInAnimation(flipper.getContext(), R.anim.portray_detail_top_message_in);
		flipper.setOutAnimation(flipper.getContext(), R.anim.portray_detail_top_message_out);
		View v = View.inflate(flipper.getContext(), R.layout.base_send_layout, null);
		sendView = new PublishSendView(v);
		sendView.setOnlySendView();
		sendView.clearBackground();
		sendView.showVoice();
		sendView.setOnSendListener(this);
		editMenu = new PopBottomMenuView(parentView, null);
		editMenu.addMenuItem(v);
		// Rotation stops when the flipper leaves the window and resumes on reattach, so a flipper
		// that is off screen does not keep posting page flips.
		flipper.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View view) {
				if(top != null && top.size() > 1){
					start();
				}
			}

			@Override
			public void onViewDetachedFromWindow(View view) {
				handler.removeCallbacksAndMessages(null);
			}
		});
	}
	
	public void setParams(int type ,String action_id){
		this.type = type;
		this.action_id = action_id;
	}
	
	public void setTopMessage(List<PortrayTopMessageEntity> top) {
		this.top = top;
		reflesh();
	}
	
	private void reflesh(){
		// Old pages are removed before rebuilding; a null entry still adds an empty page, so page
		// count always equals list size.
		flipper.removeAllViews();
		if(top != null){
			for(int i = 0 ; i < top.size();i++){
				PortrayTopMessageEntity mes = top.get(i);
				View view = View.inflate(flipper.getContext(), R.layout.portray_top_message_item, null);
				VoiceView content = (VoiceView)view.findViewById(R.id.content);
				ImageView edit = (ImageView)view.findViewById(R.id.edit);
				if(mes != null){
					MMPBMsg.MultiData message = mes.message;
					content.setData(message);
					if(mes.isMyWish){
						edit.setVisibility(View.VISIBLE);
						// If several entries are marked as the user's wish, the last one becomes
						// myView.
						myView = view;
						view.setOnClickListener(this);
					}else{
						edit.setVisibility(View.GONE);
					}
				}
				flipper.addView(view);
			}
			// A single page has nothing to flip to, so rotation starts only for two or more pages.
			if(top.size() > 1){
				start();
			}
		}
	}
	
	/**
	 * The runnable re-posts itself and advances one page every 3000 ms; a new start drops the
	 * previous one.
	 */
	private void start(){
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				flipper.showNext();
				handler.postDelayed(this, 3000);
			}
		}, 3000);
	}
	
	public void goneView(){
		flipper.setVisibility(View.GONE);
	}


	@Override
	public void onClick(View v) {
		if(v == myView){
			editMenu.show();
		}
	}

	@Override
	public void onSend(int type, ByteString data) {
		MMPBMsg.MultiData.Builder multi =  MMPBMsg.MultiData.newBuilder();
		multi.setType(type);
		multi.setData(data);
		// type 1: text message
		if(type == 1){
			// Blank text, for example "   ", trims to length 0 and is rejected with a toast before
			// anything is shown or sent.
			if(data.toStringUtf8().trim().length() == 0){
				Toast.makeText(flipper.getContext(), "喊话内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Text is shown in the user's own page at once, before the request is sent.
			VoiceView content = (VoiceView)myView.findViewById(R.id.content);
			content.setData(multi.build());
		}
		// Other types skip the local update and go straight to the request, whose outcome is
		// ignored.
		SetMyWishGenerator gen = new SetMyWishGenerator(this.type, this.action_id, multi.build());
		gen.sendRequest(flipper.getContext(), new TcpCallback() {
			@Override
			public void onSuccess(Serializable data) {
			}

			@Override
			public void onFailue(int failType, String msg) {
			}
		});
	}

	@Override
	public void onPreview(int type, ByteString data) {
		// Only type 2 content is rendered into the user's page on preview; other types are ignored
		// here.
		if(type == 2){
			VoiceView content = (VoiceView)myView.findViewById(R.id.content);
			MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
			multi.setType(type);
			multi.setData(data);
			content.setData(multi.build());
		}
	}
	
}
