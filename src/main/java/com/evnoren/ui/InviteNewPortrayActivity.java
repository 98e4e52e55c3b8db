/*
 * Starts a portrait invitation, either to the user passed in the "owner" extra or, with flag
 * "take_myself", as a self portrait. On creation it shows the owner's avatar and nickname when an
 * owner is given, then loads example templates for the grid. The user can tap a template, which
 * opens InviteConfirmActivity, or type a new album name in a bottom pop-up menu. A typed name is
 * checked by the server before the next screen opens. When a screen started with
 * PublishActivity.ACTION_FINISH_STEP returns RESULT_OK, this screen also finishes with RESULT_OK.
 */
package com.evnoren.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.invite.ExampleAdapter;
import com.evnoren.msg.AlbumExampleGenerator;
import com.evnoren.msg.AlbumNameCheckGenerator;
import com.evnoren.msg.MMPBMsg.MMAlbumExample;
import com.evnoren.msg.MMPBMsg.MMAlbumExampleListRes;
import com.evnoren.msg.MMPBMsg.MMCheckAlbumTypeRes;
import com.evnoren.msg.MMPBMsg.MMSimpleUserInfo;
import com.evnoren.service.TcpCallback;
import com.evnoren.views.HttpImageView;
import com.evnoren.views.PopBottomMenuView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;

/**
 * 发起写真邀请
 * 
 */
public class InviteNewPortrayActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Read from the "owner" extra; when null, the notice header is hidden and requests use the
	 * logged-in user's account.
	 */
	private MMSimpleUserInfo owner;
	private GridView pager;
	private ExampleAdapter adapter;
	private View selfMean;
	private PopBottomMenuView newAlbumMenuView;
	private EditText album_name;
	private View album_next;
	/**
	 * One dialog created lazily and shared by the template load and the name check, so each
	 * callback's dismiss closes whichever message is showing.
	 */
	private ProgressDialog progress;
	/**
	 * Holds the "flag" extra; "take_myself" changes the title and sends a checked name to
	 * PublishActivity instead of SelectCustomExampleActivity.
	 */
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_new_portray_activity);
		setTitle("邀请拍摄");
		setBack();
		// Read before the owner so the title is set before the views are built.
		this.flag = this.getIntent().getStringExtra("flag");
		if (this.flag != null) {
			if (this.flag.equals("take_myself")) {
				this.setTitle("自拍写真");
			}
		}
		this.owner = (MMSimpleUserInfo) this.getIntent().getSerializableExtra(
				"owner");

		View noticeLayout = this.findViewById(R.id.noticeLayout);
		if (this.owner != null) {
			noticeLayout.setVisibility(View.VISIBLE);

			HttpImageView head = (HttpImageView) this.findViewById(R.id.head);
			String url = HttpUrls.getImageUrl(this.owner.getHeader(), 0);
			ImageHandler.getInstance().setImageResource(url, 0, head,
					this.getTag(), 100, true);

			TextView name = (TextView) this.findViewById(R.id.name);
			name.setText(this.owner.getNickname());

			TextView describe = (TextView) this.findViewById(R.id.describe);
			describe.setText("想邀请我拍摄什么呢？");

		} else {
			noticeLayout.setVisibility(View.GONE);
		}

		selfMean = this.findViewById(R.id.selfMean);
		selfMean.setOnClickListener(this);

		View overlay = this.findViewById(R.id.overlay);
		View container = this.findViewById(R.id.container);

		// The name-input view is inflated detached from the window and handed to PopBottomMenuView
		// as its only item, so it is seen only after selfMean is clicked.
		View new_album_view = View.inflate(this.getApplicationContext(),
				R.layout.new_album_name_input, null);

		album_name = (EditText) new_album_view.findViewById(R.id.album_name);

		album_next = new_album_view.findViewById(R.id.album_next);

		album_next.setOnClickListener(this);

		// Single column so the input row spans the whole pop-up.
		newAlbumMenuView = new PopBottomMenuView(container, overlay);
		newAlbumMenuView.setColumns(1);
		newAlbumMenuView.addMenuItem(new_album_view);

		this.pager = (GridView) this.findViewById(R.id.pager);
		this.adapter = new ExampleAdapter(this);
		this.pager.setAdapter(this.adapter);
		this.pager.setOnItemClickListener(this);

		// The template request starts as soon as the views and adapter exist, because its callback
		// fills this adapter.
		this.setData();
	}

	/**
	 * Replaces the message on the existing dialog rather than stacking a second one.
	 */
	private void showProgress(String msg) {
		if (progress == null) {
			progress = new ProgressDialog(this);
		}
		progress.setMessage(msg);
		progress.show();
	}

	/**
	 * 获取模板数据
	 */
	private void setData() {
		// With no usable user, no request is sent and the grid stays empty.
		if (MengApplication.isUserEnable()) {
			this.showProgress("加载数据中...");
			String account = MengApplication.getMMAccount();
			// The owner's account takes precedence, so an invitation shows the templates meant for
			// the invited user.
			if (owner != null) {
				account = owner.getMmAccount();
			}
			AlbumExampleGenerator gen = new AlbumExampleGenerator(account);
			gen.sendRequest(this, new TcpCallback() {

				@Override
				public void onSuccess(Serializable obj) {
					progress.dismiss();
					MMAlbumExampleListRes res = (MMAlbumExampleListRes) obj;
					// Replaces the adapter's contents with the returned example list.
					adapter.setData(res.getDataList());
				}

				@Override
				public void onFailue(int errcode, String msg) {
					progress.dismiss();
					Toast.makeText(InviteNewPortrayActivity.this.getApplicationContext(),
							"请求失败[" + errcode + "]:" + msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this.selfMean) {
			this.newAlbumMenuView.show();
		} else if (v == this.album_next) {
			// Trimmed first, so a name of only spaces counts as empty and is refused.
			String name = this.album_name.getText().toString().trim();
			if (name.length() > 0) {
				this.checkAlubmName(name);
			} else {
				Toast.makeText(this, "写真集名称不能为空", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Asks the server whether the album name may be used before any next screen opens, because a
	 * repeated name is rejected.
	 */
	private void checkAlubmName(final String name) {
		this.showProgress("正在检测写真名合法性...");
		// Account precedence is the owner first, then the logged-in user when usable.
		String account = "";
		if (this.owner != null) {
			account = this.owner.getMmAccount();
		} else if (MengApplication.isUserEnable()) {
			account = MengApplication.getMMAccount();
		}
		AlbumNameCheckGenerator gen = new AlbumNameCheckGenerator(account, 0,
				name);
		gen.sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				MMCheckAlbumTypeRes res = (MMCheckAlbumTypeRes) obj;
				// A false result means the name is already taken, and the user stays here to pick
				// another.
				if (res.getResult()) {
					if (flag != null) {
						if (flag.equals("take_myself")) {
							Intent intent = new Intent(getApplicationContext(),
									PublishActivity.class);
							intent.putExtra("album_name", name);
							InviteNewPortrayActivity.this.startActivityForResult(
									intent, 10022);
						}
					} else {
						Intent intent = new Intent(getApplicationContext(),
								SelectCustomExampleActivity.class);
						intent.putExtra("album_name", name);
						// The raw "owner" extra is passed on unchanged, so the next screen
						// receives exactly what this one got.
						intent.putExtra("owner", InviteNewPortrayActivity.this
								.getIntent().getSerializableExtra("owner"));
						// Requested with ACTION_FINISH_STEP, so a successful invite further on
						// also closes this screen through onActivityResult.
						InviteNewPortrayActivity.this.startActivityForResult(
								intent, PublishActivity.ACTION_FINISH_STEP);
					}
				} else {
					Toast.makeText(InviteNewPortrayActivity.this.getApplicationContext(),
							"这个写真名重复，可能对方已经拍过，或者被邀请过了，换一个吧",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailue(int errcode, String msg) {
				progress.dismiss();
				Toast.makeText(InviteNewPortrayActivity.this.getApplicationContext(),
						"请求失败[" + errcode + "]:" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// Only this request code with RESULT_OK passes success back to the caller; other results
		// leave this screen open.
		if (request == PublishActivity.ACTION_FINISH_STEP) {
			if (result == Activity.RESULT_OK) {
				// 邀请拍摄成功
				this.setResult(Activity.RESULT_OK);
				this.finish();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the tapped template along with this screen's owner and flag extras, so the
		// confirm screen works in the same invite or self-portrait context.
		MMAlbumExample example = (MMAlbumExample) adapter.getItem(position);
		Intent intent = new Intent(this, InviteConfirmActivity.class);
		intent.putExtra("example", example);
		intent.putExtra("owner", this.getIntent().getSerializableExtra("owner"));
		intent.putExtra("flag", this.getIntent().getStringExtra("flag"));
		this.startActivityForResult(intent, PublishActivity.ACTION_FINISH_STEP);
	}
}
