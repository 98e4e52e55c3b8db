/*
 * Shows one image and a free-text remark box. On submit it sends a photo report for the actionId
 * extra over TCP and closes the screen when the server replies with error code 0.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.PhotoReportGenerator;
import com.evnoren.service.TcpCallback;
import com.evnoren.views.AlbumImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

	private View submit;
	private EditText remark;
	private String actionId;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity);
		setTitle("举报");
		setBack();

		actionId = getIntent().getStringExtra("actionId");
		AlbumImageView image = (AlbumImageView) findViewById(R.id.image);
		// The image extra becomes a URL built with a size argument of 360 and is loaded into the
		// preview; the screen's tag goes along to the loader.
		String url = HttpUrls.getImageUrl((MMPBMsg.MMImageInfo) getIntent()
				.getSerializableExtra("image"), 360);
		ImageHandler.getInstance().setImageResource(url, 0, image, getTag());

		remark = (EditText) findViewById(R.id.remark);
		submit = findViewById(R.id.submit);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == submit) {
			// The progress dialog is created on the first submit and reused after that; the remark
			// is sent as typed, including when it is empty.
			if (progress == null) {
				progress = new ProgressDialog(this);
				progress.setMessage("正在提交中，请稍候...");
			}
			progress.show();

			String msg = remark.getText().toString();
			PhotoReportGenerator gen = new PhotoReportGenerator(actionId, msg);
			gen.sendRequest(this, new TcpCallback() {

				@Override
				public void onSuccess(Serializable obj) {
					progress.dismiss();
					MMPBMsg.MMReportRes res = (MMPBMsg.MMReportRes) obj;
					// Error code 0 closes the screen. Any other code keeps it open with a plain
					// failure toast, while onFailue also shows the code and message.
					if (res.getErrorCode() == 0) {
						Toast.makeText(ReportActivity.this.getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
						ReportActivity.this.finish();
					} else {
						Toast.makeText(ReportActivity.this.getApplicationContext(), "举报失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailue(int code, String msg) {
					progress.dismiss();
					Toast.makeText(ReportActivity.this.getApplicationContext(), "举报失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}
}
