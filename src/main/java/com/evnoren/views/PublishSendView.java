/*
 * Drives a chat or publish input bar with typed text, an emoji grid, a hold-to-record voice mode
 * and an add menu that picks or captures a photo. Text is handed straight to the OnSendListener as
 * type 1, while voice (type 2) and photo (type 3) files are uploaded first: onPreview fires before
 * the upload and onSend fires once the result is posted back through the handler. setActivity must
 * be called before the add menu is used, and the host must forward activity results to onResult so
 * the camera, album and crop steps can chain. In publish mode the latest upload is kept in
 * currentData and sent only when the send button is pressed, or as soon as the upload finishes if
 * send was pressed while it ran.
 */
package com.evnoren.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.ui.ImageCropActivity;
import com.evnoren.utils.AlbumnUtils;
import com.evnoren.utils.AudioRecordListener;
import com.evnoren.utils.EmosEntity;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.Tools;
import com.evnoren.webs.HttpUrls;
import com.pelvenor.easynet.EasyNetHelper;
import com.pelvenor.easynet.HttpCallback;

import java.io.File;

public class PublishSendView implements View.OnClickListener,AdapterView.OnItemClickListener, AudioRecordListener,PopBottomMenuView.OnPopMenuSelectedListener{
	public 	static final int FLAG_CHAT = 1;
	private Context context;
	private PopBottomMenuView attendMenuView;
	private View inputContainer;
	private View sendBtn;
	private View emos;
	private ImageView voiceBtn;
	private View addBtn;
	
	private EditText content;
	private GridView emosLayout;
	private PublishEmosAdapter adapter;
	private RecordView recordView;
	private InputMethodManager imm;
	private View contentLayout;
	private Dialog voiceDialog;
	private ImageView volumeView;
	private int flag;
	private View parentView;
	/**
	 * Once setOnlySendView sets this, the text watcher stops swapping the send and add buttons, so
	 * send stays visible; nothing in this class resets it.
	 */
	private boolean onlySendView;
	
	private OnSendListener sendListener;

	/**
	 * Every child is looked up by id inside sendlayout, so that layout must contain all of these
	 * ids; a missing one yields null and the listener registration that follows throws
	 * NullPointerException.
	 */
	public PublishSendView(View sendlayout) {
		context = sendlayout.getContext();
		inputContainer = sendlayout.findViewById(R.id.inputContainer);
		sendBtn = sendlayout.findViewById(R.id.sendBtn);
		emos = sendlayout.findViewById(R.id.emos);
		voiceBtn = (ImageView) sendlayout.findViewById(R.id.voiceBtn);
		addBtn = sendlayout.findViewById(R.id.addBtn);
		addBtn.setOnClickListener(this);
		
		content = (EditText) sendlayout.findViewById(R.id.content);
		
		content.addTextChangedListener(watcher);
		emosLayout = (GridView) sendlayout.findViewById(R.id.emosLayout);
		adapter = new PublishEmosAdapter(sendlayout.getContext());
		emosLayout.setAdapter(adapter);
		recordView = (RecordView) sendlayout.findViewById(R.id.recordView);
		recordView.setOnAudioRecordListener(this);
		contentLayout = sendlayout.findViewById(R.id.contentLayout);
		emosLayout.setOnItemClickListener(this);
		sendBtn.setOnClickListener(this);
		emos.setOnClickListener(this);
		content.setOnClickListener(this);
		voiceBtn.setOnClickListener(this);

		imm = (InputMethodManager) sendlayout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		
	}
	private Activity activity;
	/**
	 * When true, finished uploads are stored in currentData for a later send press instead of
	 * being sent at once.
	 */
	private boolean forPublish;
	public void setForPublish(boolean forPublish){
		this.forPublish = forPublish;
	}
	public void setFlag(int flag){
		this.flag = flag;
	
	}
	/**
	 * Set at the start of uploadChat and cleared only inside the posted onFinish runnable, so it
	 * stays true for the whole upload.
	 */
	private boolean uploading;
	public boolean isUploading(){
		return uploading;
	}
	/**
	 * Creates the add menu and stores the activity used by startActivityForResult; until this
	 * runs, attendMenuView and activity are null and tapping add or handling a result fails.
	 */
	public  void setActivity(Activity activity) {
		this.activity = activity;
		parentView = activity.findViewById(R.id.container);
		attendMenuView = new PopBottomMenuView(parentView, null);
		attendMenuView.setFlag(PopBottomMenuLayout.FLAG_COLUMN_ITEM);
		attendMenuView.setOnPopMenuSelectedListener(this);
		attendMenuView.addMenuItem("照片", R.drawable.attend_icon_albumn, "photo")
		.addMenuItem("拍照", R.drawable.attend_icon_capture, "capture");
	}

	/**
	 * A new dialog is built for each recording, and volumeView is repointed to that dialog's image
	 * so onCurrentVoice updates the one on screen.
	 */
	private void showVoiceDialog() {
		voiceDialog = new Dialog(context,R.style.voicedialog);
		View voiceView = View.inflate(context, R.layout.voice_dialog_view, null);
		volumeView = (ImageView) voiceView.findViewById(R.id.volume);
		voiceDialog.setContentView(voiceView);
		voiceDialog.show();
		
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// With a non-empty field the send button replaces add, and with an empty one add comes
			// back; for example typing "a" shows send, and deleting it shows add again.
			if(!onlySendView){
				if(content.length() > 0){
					sendBtn.setVisibility(View.VISIBLE);
					addBtn.setVisibility(View.GONE);
				}else{
					sendBtn.setVisibility(View.GONE);
					addBtn.setVisibility(View.VISIBLE);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	

	public void setHint(String hint){
		content.setHint(hint);
	}
	public void requestOn(){
		content.requestFocus();
		openInputSoft();
	}
	
	public void setOnSendListener(OnSendListener listener){
		this.sendListener = listener;
	}

	
	public void setOnlySendView(){
		this.onlySendView = true;
		sendBtn.setVisibility(View.VISIBLE);
		addBtn.setVisibility(View.GONE);
	}
	public void clearBackground(){
		inputContainer.setBackgroundResource(0);
	}
	
	private void openEmosLayout(){
		closeInputSoft();
		emosLayout.setVisibility(View.VISIBLE);
	}
	private void closeEmosLayout(){
		emosLayout.setVisibility(View.GONE);
	}
	/**
	 * Only VISIBLE and GONE are handled, so a grid left INVISIBLE is not toggled.
	 */
	private void toggleEmosLayout(){
		if(emosLayout.getVisibility() == View.VISIBLE){
			closeEmosLayout();
		}else if(emosLayout.getVisibility() == View.GONE){
			openEmosLayout();
		}
	}
	public void closeInputSoft(){
		content.requestFocus();
		imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
	}
	public void openInputSoft(){
		imm.showSoftInput(content, 0);
	}
	public void showVoice(){
		voiceBtn.setVisibility(View.VISIBLE);
	}
	public View getAddBtn(){
		return addBtn;
	}


	@Override
	public void onClick(View v) {
		if(v == emos){
			toggleEmosLayout();
		}else if(v == content){
			closeEmosLayout();
		}else if(v == sendBtn){
			if(sendListener != null){
				// In publish mode a press during an upload only sets hasUploadTask so onFinish
				// sends the result; otherwise a stored voice upload (type 2) is sent in place of
				// the typed text, and anything else sends the text as UTF-8 with type 1.
				if(forPublish){
					if(uploading){
						Toast.makeText(context, "正在上传音频，请稍候...", Toast.LENGTH_SHORT).show();
						hasUploadTask = true;
					}else{
						if(currentData != null && currentData.getType() == 2){
							sendListener.onSend(2, currentData.getData());
						}else{
							sendListener.onSend(1, ByteString.copyFromUtf8(content.getText().toString()));
						}
					}
				}else{
					sendListener.onSend(1, ByteString.copyFromUtf8(content.getText().toString()));
				}
				
			}
			// Runs even when no listener is set, so the typed text is cleared on every press.
			content.setText("");
			closeInputSoft();
			closeEmosLayout();
		}else if(v == voiceBtn){
			// The tag records the current mode: null or "keyboard" switches into voice mode,
			// "voice" switches back, so the very first tap enters voice mode.
			Object tag = voiceBtn.getTag();
			if(tag == null || tag.equals("keyboard")){
				voiceBtn.setTag("voice");
				closeInputSoft();
				closeEmosLayout();
				voiceBtn.setImageResource(R.drawable.send_keyboard);
				contentLayout.setVisibility(View.GONE);
				recordView.setVisibility(View.VISIBLE);
				// In chat mode the send button is hidden while recording, because a finished
				// recording is sent by onFinish; in publish mode it stays so the stored upload can
				// still be sent.
				if(!forPublish){
					sendBtn.setVisibility(View.GONE);
				}
			}else{
				closeInputSoft();
				closeEmosLayout();
				voiceBtn.setTag("keyboard");
				voiceBtn.setImageResource(R.drawable.send_voice);
				contentLayout.setVisibility(View.VISIBLE);
				recordView.setVisibility(View.GONE);
				sendBtn.setVisibility(View.VISIBLE);
			}
			
		}else if(v == addBtn){
			closeInputSoft();
			closeEmosLayout();
			attendMenuView.show();
		}
	}
	
	public boolean isVoiceShow(){
		return voiceBtn.getTag() != null && voiceBtn.getTag().equals("voice");
	}

	/**
	 * Static, so these are shared by every instance; createFile sets them before a camera or album
	 * pick, and onStopRecord overwrites them with the recorder's file, whichever ran last.
	 */
	private static String file_name;
	private static String file_path;
	/**
	 * Only builds a fresh UUID-named path in the cache directory; no file is created on disk here.
	 */
	private void createFile() {
		file_name = Tools.createUUID();
		file_path = new File(FileUtils.getCacheDir(), file_name).getAbsolutePath();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The emoji span is appended at the end of the text rather than at the cursor, and an
		// entry with no span is ignored.
		EmosEntity tag = (EmosEntity) adapter.getItem(position);
		SpannableString ss = tag.getEmojiSpan(context);
		if(ss != null){
			content.append(ss);
			
		}
	}
	
	private final static int [] volumes = new int [] {R.drawable.volume_1,R.drawable.volume_2,R.drawable.volume_3,
		R.drawable.volume_4,R.drawable.volume_5,R.drawable.volume_6,R.drawable.volume_7};
	@Override
	public void onCurrentVoice(int voice) {
		if(voice < 1){
			voice = 1;
		}
		if(voice>7){
			voice = 7;
		}
		volumeView.setImageResource(volumes[voice-1]);
	}
	
	@Override
	public void onStartRecord() {
		createFile();
		showVoiceDialog();
	}
	
	@Override
	public void onStopRecord(String path) {
		// The dialog is dismissed for every stop, while a null path, which RecordView reports for
		// recordings that are too short, uploads nothing.
		voiceDialog.dismiss();
		if(path != null){
			file_path = path;
			file_name = new File(path).getName();
			// type 2: voice
			uploadChat(file_path,file_name,2);
		}
	}
	
	/**
	 * onPreview receives the local file name before an upload; onSend receives type 1 with text,
	 * or type 2 or 3 with the stored file name, all as UTF-8 bytes.
	 */
	public static interface OnSendListener{
		public void onSend(int type,ByteString data);
		public void onPreview(int type,ByteString data);
	}
	
	// request codes: 1 camera, 2 album, 3 crop
	public void onResult(int requestCode, int resultCode, Intent data) {
		// The camera has already written the photo to file_path through EXTRA_OUTPUT, so the crop
		// reads and writes the same file and then returns with request code 3.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(context, ImageCropActivity.class);
				intent.putExtra("path", file_path);
				intent.putExtra("outputPath", file_path);
				intent.putExtra("targetWidth", 640);
				intent.putExtra("bili", 0.75F);
				activity.startActivityForResult(intent, 3);
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// The picked image's Uri is resolved to a file path, and the crop writes its
				// output to the file_path that createFile set before the picker opened.
				Uri uri = data.getData();
				String path = AlbumnUtils.getPath(context, uri);
				Intent intent = new Intent(context, ImageCropActivity.class);
				intent.putExtra("path", path);
				intent.putExtra("outputPath", file_path);
				intent.putExtra("targetWidth", 640);
				intent.putExtra("bili", 0.75F);
				activity.startActivityForResult(intent, 3);
			}
		}else if(requestCode == 3){
			if (resultCode == Activity.RESULT_OK) {
				// type 3: photo
				uploadChat(file_path, file_name, 3);
			}
		}
		
	}
	
	/**
	 * uploading stays true until onFinish runs. The listener gets onPreview with the local file
	 * name before the upload starts. Voice and photo both upload to VOICE_URL.
	 */
	private void uploadChat(String path,final String filename,int type){
		uploading = true;
		if(sendListener != null){
			sendListener.onPreview(type, ByteString.copyFromUtf8(filename));
		}
		String url = HttpUrls.VOICE_URL;
		final int finalType = type;
		// Uploads the file at path under filename with the app token; progress callbacks are
		// ignored.
		EasyNetHelper.HttpUpload(MengApplication.getToken(), filename, url,path, new HttpCallback(){
			@Override
			public void onProcess(long taskID, long currentSize, long totalSize) {
			}

			@Override
			public void onFinish(long taskID, final long finishType, final String retMsg) {
				// onFinish is posted to the handler, so the state changes, toasts and listener
				// calls below run on the thread that built this view.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						String fn = filename;
						uploading = false;
						// A non-zero finishType is a failure: a toast shows the code and message,
						// nothing is sent, and currentData keeps its previous value.
						if(finishType != 0){
							Toast.makeText(context, "上传语音失败："+finishType+","+retMsg, Toast.LENGTH_SHORT).show();
						}else{
							// A returned message other than null or "0" replaces the local file
							// name; for example a reply of "0" keeps the UUID name that was
							// uploaded.
							if(retMsg != null && !retMsg.equals("0")){
								fn = retMsg;
							}
							if(forPublish){
								MMPBMsg.MultiData.Builder mb = null;
								// A later upload overwrites the earlier type and data, so only the
								// newest voice or photo is kept for sending.
								if(currentData == null){
									mb = MMPBMsg.MultiData.newBuilder();
								}else{
									mb = currentData.toBuilder();
								}
								mb.setType(finalType);
								mb.setData(ByteString.copyFromUtf8(fn));
								currentData = mb.build();
								// The flag is only set by a send press made while a listener was
								// present, and here it sends the stored result at once.
								if(hasUploadTask){
									hasUploadTask = false;
									sendListener.onSend(currentData.getType(),currentData.getData() );
								}
							}else if(sendListener != null){
								sendListener.onSend(finalType, ByteString.copyFromUtf8(fn));
							}
						}
					}
				});
				}
		});
	}
	/**
	 * Created when the instance is constructed, so it is bound to that thread's looper.
	 */
	Handler handler = new Handler();
	private MMPBMsg.MultiData currentData;
	private boolean hasUploadTask;
	
	@Override
	public void onMenuItemSelected(PopBottomMenuView parent, View view,Object tag) {
		// Both branches call createFile first, so the album crop (request 2) and the camera output
		// (request 1) have a fresh target path.
		if(tag.equals("photo")){
			// 相册
			createFile();
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 2);
		}else if(tag.equals("capture")){
			// 相机
			createFile();
			Intent intent = new Intent(); 
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			File file = new File(file_path);
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			activity.startActivityForResult(intent, 1);
		}
	}
}
