/*
 * Avatar view that shows a default head drawable whenever no image is set, and opens
 * UserZoneActivity with the stored actionId when tapped. setImage stores the id, resets the view
 * to the default and asks ImageHandler to load the avatar URL; with a null image, only the id is
 * updated and the current picture stays.
 */
package com.evnoren.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.ui.UserZoneActivity;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

public class HeadImageView extends HttpImageView {

	private String actionId;
	public HeadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.defult_heads_);
		setScaleType(ImageView.ScaleType.FIT_XY);

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping does nothing until setImage has stored a non-null id.
				if(actionId != null){
					Intent intent = new Intent(getContext(), UserZoneActivity.class);
					intent.putExtra("actionId", actionId);
					getContext().startActivity(intent);
				}
			}
		};
		setOnClickListener(listener);
	}

	public void setImage(String actionId ,  MMPBMsg.MMImageInfo image) {
		this.actionId = actionId;
		if(image != null){
			// Passing null shows the default head, so the previous avatar is not seen while the
			// new one loads.
			setImageBitmap(null);
			String url = HttpUrls.getImageUrl(image, 0);
			ImageHandler.getInstance().setImageResource(url, 0, this, getContext().toString(), 100, true);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if(bm != null){
			super.setImageBitmap(bm);
		}else{
			setImageResource(R.drawable.defult_heads_);
		}
	}

	@Override
	public void setImageResource(int resid) {
		// A resource id of 0 maps to the default head drawable.
		super.setImageResource((resid == 0 ? R.drawable.defult_heads_ : resid));
	}
}
