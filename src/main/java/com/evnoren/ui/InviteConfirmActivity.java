/*
 * Shows the example picture and theme name for an invite, then moves on to the next step. The
 * image comes from the serialized example extra if there is one; otherwise it comes from a local
 * file path, decoded into a bitmap that onDestroy recycles. With no flag extra, next opens
 * InviteGiftActivity with the example, album name, owner and path. With the take_myself flag it
 * opens PublishActivity with only the example. A child that returns RESULT_OK under
 * ACTION_FINISH_STEP makes this activity return RESULT_OK and finish, so the chain closes back up.
 */
package com.evnoren.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.views.AlbumImageView;
import com.evnoren.webs.ImageHandler;

public class InviteConfirmActivity extends BaseActivity implements View.OnClickListener{
	private TextView askLabel;
	private Bitmap bmp;
	private String album_name;
	private AlbumImageView image;
	private MMPBMsg.MMAlbumExample example;
	private View next;
	private String path;
	/**
	 * Value of the flag extra that sends next straight to PublishActivity.
	 */
	public static final String FLAG_TAKE_MYSELF = "take_myself";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_confirm_activity);
		setBack();
		setTitle("主题例图");
		path = getIntent().getStringExtra("path");
		album_name = getIntent().getStringExtra("album_name");
		example = (MMPBMsg.MMAlbumExample) getIntent().getSerializableExtra("example");
		
		image = (AlbumImageView) findViewById(R.id.image);
		image.setScaleType(ImageView.ScaleType.MATRIX);
		askLabel = (TextView) findViewById(R.id.askLabel);
		if(example != null){
			String url = "http://img0.photos.example/" + example.getExampleFile();
			ImageHandler.getInstance().setImageResource(url, 0, image, getTag(), MengApplication.screen_width);
			// The example's name replaces any album_name extra, so the label and the next step
			// both use it.
			album_name = example.getExampleName();
		}else if(path != null){
			// Only a locally decoded bitmap is kept in bmp, so onDestroy has nothing to recycle
			// when the picture came from the network.
			bmp = BitmapFactory.decodeFile(path);
			image.setImageBitmap(bmp);
		}
		askLabel.setText("写真拍摄主题："+album_name);
		next = findViewById(R.id.next);
		next.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		if(v == next){
			String flag = getIntent().getStringExtra("flag");
			// A flag that is neither null nor take_myself makes next do nothing.
			if(flag == null){
				Intent intent = new Intent(this, InviteGiftActivity.class);
				if (example != null) {
					intent.putExtra("example", example);
				}
				if (album_name != null) {
					intent.putExtra("album_name", album_name);
				}
				intent.putExtra("owner", getIntent().getSerializableExtra("owner"));
				intent.putExtra("path", path);
				startActivityForResult(intent, PublishActivity.ACTION_FINISH_STEP);
			}else if(flag.equals(FLAG_TAKE_MYSELF)){
				Intent intent = new Intent(this,PublishActivity.class);
				intent.putExtra("example", getIntent().getSerializableExtra("example"));
				startActivityForResult(intent, PublishActivity.ACTION_FINISH_STEP);
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bmp != null && !bmp.isRecycled()){
			bmp.recycle();
			bmp = null;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == PublishActivity.ACTION_FINISH_STEP && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	
}
