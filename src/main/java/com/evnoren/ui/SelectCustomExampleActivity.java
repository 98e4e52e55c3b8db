/*
 * Lets the user pick or take a photo, crop it and pass it on to an invite-confirmation step. The
 * take-photo view opens a bottom menu with album and camera items, and each item launches an
 * external activity with its own request code. onActivityResult chains the steps: camera (1) or
 * gallery (2) leads to cropping (3), then to confirmation, and confirmation's success finishes
 * this activity with RESULT_OK. The camera output, the crop output and the file sent to
 * confirmation all use the one path in FILE_PATH.
 */
package com.evnoren.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.utils.AlbumnUtils;
import com.evnoren.utils.FileUtils;
import com.evnoren.views.PopBottomMenuLayout;
import com.evnoren.views.PopBottomMenuView;

import java.io.File;

/**
 * 选择自定义姿势
 */
public class SelectCustomExampleActivity extends BaseActivity implements
		PopBottomMenuView.OnPopMenuSelectedListener, View.OnClickListener
{
	/**
	 * Static, so the path is fixed once when the class loads and is shared by every instance and
	 * every step of the chain.
	 */
	private static final String FILE_PATH = FileUtils.getCacheTemp();
	private View takePhoto;
	private PopBottomMenuView attendMenuView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_exmple_activity);
		setTitle("选择姿势");
		setBack();
		takePhoto = findViewById(R.id.takePhoto);
		takePhoto.setOnClickListener(this);
		View container = findViewById(R.id.container);
		attendMenuView = new PopBottomMenuView(container, null);
		attendMenuView.setFlag(PopBottomMenuLayout.FLAG_COLUMN_ITEM);
		attendMenuView.setOnPopMenuSelectedListener(this);
		// The tags "photo" and "capture" given here are the values onMenuItemSelected compares
		// against.
		attendMenuView.addMenuItem("照片", R.drawable.attend_icon_albumn,
				"photo").addMenuItem("拍照", R.drawable.attend_icon_capture,
				"capture");
	}

	@Override
	public void onMenuItemSelected(PopBottomMenuView parent, View view,
			Object tag)
	{
		if (tag.equals("photo"))
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 2);
		}
		else if (tag.equals("capture"))
		{
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// 下面这句指定调用相机拍照后的照片存储的路径
			File file = new File(FILE_PATH);
			Uri uri = Uri.fromFile(file);
			// The camera writes the full image to this file instead of returning it in the result
			// intent, which is why request 1 reads FILE_PATH and ignores data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				Intent intent = new Intent(this, ImageCropActivity.class);
				intent.putExtra("path", FILE_PATH);
				intent.putExtra("outputPath", FILE_PATH);
				intent.putExtra("targetWidth", 1024);
				intent.putExtra("bili", 0.75f);
				startActivityForResult(intent, 3);
			}
		}
		else if (requestCode == 2)
		{
			if (resultCode == RESULT_OK)
			{
				// The gallery returns a content Uri, and AlbumnUtils turns it into a file path for
				// the crop activity. The crop output still goes to FILE_PATH.
				Uri uri = data.getData();
				String path = AlbumnUtils.getPath(this, uri);
				Intent intent = new Intent(this, ImageCropActivity.class);
				intent.putExtra("path", path);
				intent.putExtra("outputPath", FILE_PATH);
				intent.putExtra("targetWidth", 1024);
				intent.putExtra("bili", 0.75f);
				startActivityForResult(intent, 3);
			}
		}
		else if (requestCode == 3)
		{
			if (resultCode == RESULT_OK)
			{
				Intent intent = new Intent(this, InviteConfirmActivity.class);
				intent.putExtra("path", FILE_PATH);
				// Forwards album_name and owner unchanged from the intent that started this
				// activity.
				intent.putExtra("album_name",
						getIntent().getStringExtra("album_name"));
				intent.putExtra("owner",
						getIntent().getSerializableExtra("owner"));
				startActivityForResult(intent, PublishActivity.ACTION_FINISH_STEP);
			}
		}
		else if (requestCode == PublishActivity.ACTION_FINISH_STEP)
		{
			if (resultCode == RESULT_OK)
			{
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == takePhoto)
		{
			attendMenuView.show();
		}
	}

}
