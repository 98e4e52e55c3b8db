/*
 * Shows the fan ranking of a user passed as the serializable "user" extra. If that extra is
 * missing, the activity finishes at once. Otherwise the adapter is built with the user's nickname
 * and a request keyed by the account fills it. The shared progress dialog is dismissed on both
 * success and failure.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.msg.FansRankGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.zone.FansRankAdapter;

import java.io.Serializable;

public class FansRankActivity extends BaseActivity {

	private FansRankAdapter adapter;
	private MMPBMsg.MMSimpleUserInfo user;
	private ProgressDialog progress;
	private ListView list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_rank_activity);
		setTitle("粉丝榜");
		setBack();
		
		user = (MMPBMsg.MMSimpleUserInfo)getIntent().getSerializableExtra("user");
		if(user == null){
			// Nothing else runs after this, because all list setup is inside the else branch.
			finish();
		}else{
			list = (ListView)findViewById(R.id.list);
			adapter = new FansRankAdapter(this,user.getNickname());
			list.setAdapter(adapter);
			setData();
		}
	}
	
	private void showProgress(){
		if(progress == null){
			progress = new ProgressDialog(this);
			// The message is set only when the dialog is first created, since it never changes.
			progress.setMessage("正在加载中");
		}
		progress.show();
	}
	
	private void setData(){
		showProgress();
		
		FansRankGenerator gen = new FansRankGenerator(user.getMmAccount());
		gen.sendRequest(this, new TcpCallback() {
			
			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				
				// The response's fan list replaces the adapter's data in one call.
				MMPBMsg.MMFansListRes res = (MMPBMsg.MMFansListRes)obj;
				adapter.setData(res.getFanList());
			}
			
			@Override
			public void onFailue(int code, String msg) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "请求失败["+code+"]:"+msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
