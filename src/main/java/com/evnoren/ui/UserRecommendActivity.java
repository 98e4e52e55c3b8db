/*
 * Shows recommended users in a grid and lets the user open one user's zone or ask for a new batch.
 * onCreate connects the grid to a RecommendAdapter and makes the header text clickable, then calls
 * refleshRecommend. refleshRecommend sends a recommendation request over TCP and passes the
 * returned user list to the adapter. Tapping a grid cell opens UserZoneActivity for that user, and
 * tapping the header repeats the request.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.activity.RecommendAdapter;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MMRecommendGenerator;
import com.evnoren.service.TcpCallback;

import java.io.Serializable;

/**
 * 推荐用户窗口
 *
 */
public class UserRecommendActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private GridView recommendContent;
	private RecommendAdapter recommendAdapter;

	private TextView name;
	private ProgressDialog progress;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_recommend_activity);
		setTitle("推荐用户");
		setBack();

		recommendContent = (GridView) findViewById(R.id.content);
		recommendAdapter = new RecommendAdapter(this);
		recommendContent.setAdapter(recommendAdapter);
		recommendContent.setOnItemClickListener(this);


		name = (TextView) findViewById(R.id.name);
		name.setText(Html.fromHtml("<font color='#689bae'>My萌小秘书</font>：推荐新好友（<u>换一批</u>）"));
		name.setOnClickListener(this);

		refleshRecommend();
	}

	/**刷新显示推荐用户
	 */
	private void refleshRecommend() {
		// The dialog is created and shown only while the field is null. The field keeps the dialog
		// after it is dismissed, so later calls send the request without showing it again.
		if(progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("加载数据中");
			progress.show();
		}

		MMRecommendGenerator gen = new MMRecommendGenerator();
		gen.sendRequest(this, new TcpCallback() {
			
			@Override
			public void onSuccess(Serializable obj) {
				if(progress != null) {
					progress.dismiss();
				}

				// The callback delivers a generic Serializable, which is cast to the
				// recommendation response type before its list is handed to the adapter.
				MMPBMsg.MMRecommandUsersRes res = (MMPBMsg.MMRecommandUsersRes) obj;
				recommendAdapter.setData(res.getUserRecommandedList());
			}
			
			@Override
			public void onFailue(int code, String msg) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's item is cast to MMSimpleUserInfo, which is the element type of the list
		// passed to setData.
		MMPBMsg.MMSimpleUserInfo user = (MMPBMsg.MMSimpleUserInfo) recommendAdapter.getItem(position);
		Intent intent = new Intent(this, UserZoneActivity.class);
		// UserZoneActivity receives the chosen user's account under the "actionId" key.
		intent.putExtra("actionId", user.getMmAccount());
		startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		// Only the header text triggers a refresh, because it is the only view given this
		// listener.
		if(v == name) {
			refleshRecommend();
		}
	}

}
