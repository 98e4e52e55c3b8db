/*
 * Shows a dialog that lists the current account's parties, fetched by a TCP request that starts
 * when the dialog is built. The status text shows the loading state and, after a failure, works as
 * a retry button. Tapping a row decodes the adapter's stored bytes into a party record, opens that
 * party's home screen with its numeric id and closes the dialog.
 */
package com.evnoren.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.GetUserPartyListGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.party.PartyListDialogAdapter;
import com.evnoren.service.TcpCallback;
import com.evnoren.ui.PartyHomeActivity;

import java.io.Serializable;

public class PartyListDialog implements View.OnClickListener,AdapterView.OnItemClickListener{

	private Activity activity;
	private Dialog dialog;
	private TextView progress;
	private ListView list;
	private PartyListDialogAdapter adapter;
	
	public PartyListDialog(Activity activity){
		this.activity = activity;
		dialog = new Dialog(activity,
				R.style.partyListDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.party_list_dialog);
		progress = (TextView) dialog.getWindow().findViewById(R.id.progress);
		list = (ListView)dialog.getWindow().findViewById(R.id.list);
		adapter = new PartyListDialogAdapter(activity);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		progress.setOnClickListener(this);
		// The request is sent before show() is called, so the list fills in whenever the reply
		// arrives, whether or not the dialog is visible yet.
		getData();
	}
	
	private void getData() {
		progress.setVisibility(View.VISIBLE);
		progress.setText("正在加载数据中...");
		GetUserPartyListGenerator gen = new GetUserPartyListGenerator(MengApplication.getMMAccount(),0);
		gen.sendRequest(activity, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				progress.setVisibility(View.GONE);
				MMPBMsg.MMGetListRes res = (MMPBMsg.MMGetListRes)obj;
				adapter.setData(res.getListDataList());
			}
			@Override
			public void onFailue(int code, String msg) {
				// On failure the status text stays visible with a retry prompt, and tapping it
				// runs getData again through onClick.
				progress.setVisibility(View.VISIBLE);
				progress.setText("获取数据失败，点击重试");
			}
		});
	}
	
	public void show(){
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// A tap while the loading text shows also sends another request.
		if(v==progress){
			getData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Adapter items are raw ByteString values that are parsed here on each tap. If parsing
			// fails, the error is only printed and the dialog stays open.
			MMPBMsg.PartyListData party = MMPBMsg.PartyListData.parseFrom((ByteString) adapter.getItem(position));
			Intent intent = new Intent(activity, PartyHomeActivity.class);
			// The party's action id is parsed as an int for the "partyId" extra.
			intent.putExtra("partyId", Integer.parseInt(party.getActionId()));
			activity.startActivity(intent);
			dialog.dismiss();
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
}
