/*
 * Lists the comments of one item, named by the intent's id, pages through them with a footer
 * button, and posts new comments or replies through a send bar. The first page is requested with a
 * null listing id; each later page passes the last loaded comment's listing id, and results are
 * added to the adapter. Tapping a comment stores its sender in toUser so the next send becomes a
 * reply. A global layout listener clears that target when the soft keyboard closes, and a
 * successful send empties the list and reloads it from the first page.
 */
package com.evnoren.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.comments.CommentListAdapter;
import com.evnoren.msg.CommentGenerator;
import com.evnoren.msg.CommentListGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.ListFooterView;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.PublishSendView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;

public class CommentListActivity extends BaseActivity implements View.OnClickListener, PublishSendView.OnSendListener, AdapterView.OnItemClickListener {
	
	private ListFooterView footer; 
	private ListView list;
	private CommentListAdapter adapter;
	private PublishSendView sendView;
	private ProgressDialog progress;
	private AlertDialog.Builder deleteAsk;

	private String comment_list_id;
	private MMPBMsg.MMSimpleUserInfo toUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_activity);
		setTitle("评论列表");
		setBack();
		
		decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalListener);
		
		// The id names the comment list for every request, and the account is compared with the
		// current account to decide whether voice input is offered.
		comment_list_id = getIntent().getStringExtra("id");
		String account = getIntent().getStringExtra("account");
		sendView = new PublishSendView(findViewById(R.id.sendLayout));
		//允许发送语音
		if(MengApplication.isUserEnable() && account != null && account.equals(MengApplication.getMMAccount())){
			sendView.showVoice();
		}
		sendView.setOnlySendView();
		sendView.setOnSendListener(this);
		footer = new ListFooterView(View.inflate(this, R.layout.list_load_more, null));
		footer.showLoadMore();
		footer.getLoadMoreView().setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		// An optional image extra adds a non-selectable header, which is why item positions are
		// later offset by the header count.
		MMPBMsg.MMImageInfo image = (MMPBMsg.MMImageInfo) getIntent().getSerializableExtra("image");
		if(image != null){
			AlbumImageView imageView = (AlbumImageView) View.inflate(this, R.layout.comment_list_header_image, null);
			String url = HttpUrls.getImageUrl(image, 360);
			ImageHandler.getInstance().setImageResource(url, 0, imageView, getTag(), 360, false, true);
			list.addHeaderView(imageView,null,false);
		}
		list.setOnItemClickListener(this);
		list.addFooterView(footer.getFootView(), null, false);
		adapter = new CommentListAdapter(this);
		list.setAdapter(adapter);
		setData(null);
	}
	
	private View decorView;
	/**
	 * Last ratio of visible height to decor height. It starts at 1, so the first layout pass with
	 * a smaller visible frame counts as a change.
	 */
	private double mLastBili = 1;
	// resets the reply target once the soft keyboard is hidden
	private ViewTreeObserver.OnGlobalLayoutListener globalListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			Rect rect = new Rect();
			decorView.getWindowVisibleDisplayFrame(rect);
			int displayHight = rect.bottom - rect.top;
			int hight = decorView.getHeight();

			// The keyboard counts as open when under 80% of the decor height is visible; for
			// example, 1100 of 1920 pixels gives about 0.57. Work runs only when the ratio
			// changes, and closing the keyboard drops the reply target unless voice input is
			// showing.
			double bili = displayHight / (double) hight;
			if (bili != mLastBili) {
				mLastBili = bili;
				boolean keyboardVisible = bili < 0.8 ? true : false;
				if (keyboardVisible == false && !sendView.isVoiceShow()) {
					toUser = null;
					sendView.setHint("请输入内容");
				}
			}
		}
	};
	
	/**
	 * A single dialog is created on first use and reused for every later load.
	 */
	private void showProgress(){
		if(progress == null){
			progress = new ProgressDialog(this);
			progress.setMessage("正在加载中...");
		}
		progress.show();
	}
	
	private void showAsk(){
		deleteAsk = new AlertDialog.Builder(this);
		deleteAsk.setMessage("确认删除该评论吗？");
		deleteAsk.setNegativeButton("取消", null);
		deleteAsk.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		deleteAsk.create().show();
	}
	
	/**
	 * A null listing id loads the first page with a progress dialog. A non-null id fetches the
	 * page after that comment without showing a dialog.
	 */
	private void setData(String listing_id){
		if(listing_id == null){
			showProgress();
		}
		CommentListGenerator gen = new CommentListGenerator(comment_list_id,listing_id);
		gen.sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				if(progress != null){
					progress.dismiss();
				}
				MMPBMsg.CommentListRes res = (MMPBMsg.CommentListRes) obj;
				if(res != null){
					if(res.hasAlbumTitle()){
						setTitle("写真集："+res.getAlbumTitle());
					}
					
					// An empty page or a null reply hides the footer, which ends further paging;
					// otherwise the comments are passed to addData.
					if(res.getCommentsCount() > 0){
						adapter.addData(res.getCommentsList());	
					}else{
						footer.goneFootView();
					}
				}else{
					footer.goneFootView();
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				if(progress != null){
					progress.dismiss();
				}
				Toast.makeText(getApplicationContext(), "请求失败["+code+"]:"+msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v == footer.getLoadMoreView()){
			// With nothing loaded, the footer reloads the first page instead; otherwise the last
			// comment's listing id serves as the cursor.
			if(adapter.getCount() == 0){
				setData(null);
				return;
			}
			MMPBMsg.CommentInfo info = (MMPBMsg.CommentInfo) adapter.getItem(adapter.getCount()-1);
			setData(info.getListingId());
		}
	}

	@Override
	public void onSend(int type, ByteString data) {
		// empty text comments are not sent
		if(type == 1 && data.toStringUtf8().length() == 0){
			return;
		}
		MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
		multi.setType(type);
		multi.setData(data);
		// A null target account posts a top-level comment, while a tapped comment's sender turns
		// the send into a reply.
		String toUserId = null;
		if(toUser != null){
			toUserId = toUser.getMmAccount();
		}
		CommentGenerator gen = new CommentGenerator(comment_list_id, 0,multi.build(),toUserId);
		gen.sendRequest(this, new TcpCallback() {
			
			@Override
			public void onSuccess(Serializable obj) {
				// The reply target is cleared whether the send succeeds or fails. On success the
				// list is rebuilt from the first page, and the footer is shown again because an
				// earlier empty page may have hidden it.
				toUser = null;
				sendView.setHint("请输入内容");
				adapter.clear();
				footer.getFootView().setVisibility(View.VISIBLE);
				setData(null);
			}
			
			@Override
			public void onFailue(int code, String msg) {
				toUser = null;
				sendView.setHint("请输入内容");
				Toast.makeText(getApplicationContext(), "评论失败["+code+"]:"+msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions include the optional image header, so the header count is subtracted before
		// reading the adapter.
		MMPBMsg.CommentInfo comment = (MMPBMsg.CommentInfo) adapter.getItem(position-list.getHeaderViewsCount());
		
		toUser = comment.getFromUser();
		// A reply is set up only when isUserEnable() holds and the sender's account differs from
		// the current account; otherwise the target is cleared and the default hint restored.
		if(toUser != null && MengApplication.isUserEnable() && !toUser.getMmAccount().equals(MengApplication.getMMAccount())){
			sendView.setHint("回复"+toUser.getNickname()+"：");
			sendView.requestOn();
		}else{
			toUser = null;
			sendView.setHint("请输入内容");
		}
	}
	@Override
	public void onPreview(int type, ByteString data) {
		;
	}
	

}
