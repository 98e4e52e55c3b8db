/*
 * Shows a centered vote dialog with four vote buttons, fetches the user's coin balance and
 * free-vote inventory each time it is shown, and sends a vote request for the button tapped.
 * show() must run before any tap, because it stores the action id that every vote request carries
 * and fills myCoin, which the paid buttons compare against their price. Until the info response
 * arrives, myCoin keeps its previous value (zero on a fresh instance), so a paid tap made earlier
 * opens the low-balance prompt. A rejected vote reuses the same recharge prompt.
 */
package com.evnoren.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.MMGetGiftInfoGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.PartyVoteGenerator;
import com.evnoren.service.TcpCallback;
import com.evnoren.ui.ChargeListActivity;

import java.io.Serializable;

/**
 * 投票对话框
 */
public class VoteDialogTools implements View.OnClickListener{

	/**
	 * Used to build the dialogs, send both requests, show toasts and start the recharge activity.
	 */
	private Context context;
	/**投一票**/
	private View vote1;
	
	/** 投十票 **/
	private View vote10;
	
	/** 投30票 **/
	private View vote30;
	/**投66票**/
	private View vote66;
	
	/**
	 * Built once in the constructor and reused on every show() call.
	 */
	private Dialog dialog;
	/**
	 * Coin balance from the last gift-info response; the paid buttons compare it against 100, 300
	 * and 660.
	 */
	private int myCoin;
	private TextView loading;
	/**
	 * Set by show() and passed to each vote request.
	 */
	private String actionId;
	public VoteDialogTools(Context context){
		this.context = context;
		dialog = new Dialog(context, R.style.voteDialog);
		dialog.setContentView(R.layout.vote_dialog_layout);
		dialog.setCanceledOnTouchOutside(true);
		
		Window dialogWindow = dialog.getWindow();
	
		loading = (TextView) dialogWindow.findViewById(R.id.loading);
		vote1 = dialogWindow.findViewById(R.id.vote1);
		vote10 = dialogWindow.findViewById(R.id.vote10);
		vote30 = dialogWindow.findViewById(R.id.vote30);
		vote66 = dialogWindow.findViewById(R.id.vote66);
		

		vote1.setOnClickListener(this);
		vote10.setOnClickListener(this);
		vote30.setOnClickListener(this);
		vote66.setOnClickListener(this);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// The dialog is 60 px narrower than the screen; for example, a 720 px screen gives a 660
		// px dialog.
		lp.width = MengApplication.screen_width - 60;
		dialogWindow.setAttributes(lp);
	}
	
	public void show(String actionId){
		this.actionId = actionId;
		dialog.show();
		// The text is reset on every show() because a vote request replaces it.
		loading.setText("正在获取投票信息中...");
		loading.setVisibility(View.VISIBLE);
		MMGetGiftInfoGenerator generator = new MMGetGiftInfoGenerator(null, null);
		generator.sendRequest(context, new TcpCallback() {
			@Override
			public void onSuccess(Serializable obj) {
				
				loading.setVisibility(View.GONE);
				
				MMPBMsg.MMCheckBeforeGiftRes mmCheckBeforeGiftRes = (MMPBMsg.MMCheckBeforeGiftRes) obj;
				myCoin = mmCheckBeforeGiftRes.getCoins();
				// vote1 starts disabled and is re-enabled only when the inventory holds gift id 30
				// with a quantity above zero; if there is no such entry, it stays disabled.
				vote1.setEnabled(false);
				for(int i = 0 ; i < mmCheckBeforeGiftRes.getInventoryCount(); i++){
					if(mmCheckBeforeGiftRes.getInventory(i).getGiftId() == 30){
						vote1.setEnabled(mmCheckBeforeGiftRes.getInventory(i).getQuantity() > 0);
						break;
					}
				}
			}
			
			@Override
			public void onFailue(int errcode, String msg) {

				// On failure, the buttons keep their previous enabled state and myCoin keeps its
				// previous value.
				loading.setVisibility(View.GONE);
				
				LogUtils.debug("giftinfo error :" + errcode + ":" + msg);
			}
		});
	}
	
	/**
	 * Builds a new alert on each call; its positive button opens ChargeListActivity and its
	 * negative button only closes it.
	 */
	private void unAbleToBuyDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("赠送礼品");
		builder.setMessage("你的账号余额不足，请充值后再赠送");
		builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, ChargeListActivity.class);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		
		// Starts at 30, so vote1, or any other view, sends id 30 with no coin check.
		int voteid = 30;
		if(v == vote1){
			voteid = 30;
		}else if(v == vote10){
			// For example, with 99 coins this opens the recharge prompt and sends no request.
			if(myCoin < 100){
				unAbleToBuyDialog();
				return;
			}
			voteid = 31;
		}else if( v == vote30){
			if(myCoin < 300){
				unAbleToBuyDialog();
				return;
			}
			voteid = 32;
		}else if(v == vote66){
			if(myCoin < 660){
				unAbleToBuyDialog();
				return;
			}
			voteid = 33;
		}
		
		// The loading text stays visible while the request runs; on success the whole dialog
		// closes.
		loading.setVisibility(View.VISIBLE);
		loading.setText("正在请求投票中，请稍候...");
		
		PartyVoteGenerator generator = new PartyVoteGenerator(voteid, actionId);
		generator.sendRequest(context, new TcpCallback() {
			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMVotesRes res = (MMPBMsg.MMVotesRes) obj;
				// Any nonzero error code is handled as a low balance: the recharge prompt opens
				// and the vote dialog stays open.
				if(res.getErrorCode() == 0){
					Toast.makeText(context, "投票成功", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}else{
					loading.setVisibility(View.GONE);
					unAbleToBuyDialog();
				}
			}
			
			@Override
			public void onFailue(int errcode, String msg) {
				loading.setVisibility(View.GONE);
				Toast.makeText(context, "投票失败["+errcode+"]:"+msg, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
}
