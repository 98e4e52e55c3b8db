/*
 * Wall tile for one hotspot element: a full-size image with a caption label pinned to its bottom.
 * setMoving stores the element and builds the caption from its coloured text segments. reloadImage
 * and clearImage, called through the base-class window state, fetch the image at size 360 through
 * ImageHandler or drop the bitmap. The element also gives the aspect ratio and the sequence key
 * that FallLayout uses to place the tile.
 */
package com.evnoren.picturewall;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.utils.LogUtils;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

public class FallItemLayout extends BaseFallItemLayout {

	private HttpImageView image;
	private TextView label;
	private int width;
	private MMPBMsg.MMHotspotRes.element ele;

	public FallItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNewViews();
	}

	/**
	 * The image is added first, so the label added after it is drawn on top.
	 */
	private void initNewViews() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		image = new HttpImageView(getContext());
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(image,params);
		
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.BOTTOM;
		label = (TextView)View.inflate(getContext(), R.layout.fall_item_label, null);
		label.setLayoutParams(params2);
		addView(label);
	}

	public MMPBMsg.MMHotspotRes.element getMoving() {
		return ele;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// After the default pass the width is kept for getItemWidth, and the image is re-measured
		// at exactly the tile's size so FIT_XY stretches it to fill the tile.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
				MeasureSpec.EXACTLY);
		image.measure(widthSpec, heightSpec);
	}

	@Override
	public int getItemWidth() {
		return width;
	}

	public void setMoving(MMPBMsg.MMHotspotRes.element ele) {
		this.ele = ele;
		// The caption is shown only when the description has at least one segment; otherwise it is
		// GONE and takes no space.
		if(ele.hasDesc()&&ele.getDesc().getSegmentsCount()>0){
			label.setVisibility(View.VISIBLE);
			SpannableStringBuilder str = new SpannableStringBuilder();
			// Segments are joined by newlines, and each span covers only its own trimmed text,
			// e.g. "a" and "b" give "a\nb" with spans 0..1 and 2..3.
			for (int i = 0; i < ele.getDesc().getSegmentsCount(); i++) {
				if(i!=0){
					str.append("\n");
				}
				MMPBMsg.MMTextPack.TextSegment text = ele.getDesc().getSegments(i);
				// A blank rgba keeps white; anything else goes to Color.parseColor, which throws
				// IllegalArgumentException on a string it cannot parse.
				int color = Color.WHITE;
				if(text.getRgba().trim().length()>0){
					color = Color.parseColor(text.getRgba());
				}
				ForegroundColorSpan span = new ForegroundColorSpan(color);
				int start = str.length();
				str.append(text.getContent().trim());
				int end = str.length();
				str.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			label.setText(str);
		}else{
			label.setVisibility(View.GONE);
		}
	}

	@Override
	public void clearImage() {
		if (image != null) {
			image.setImageBitmap(null);
		}
	}

	@Override
	public void reloadImage() {
		// Nothing loads until setMoving has supplied an element.
		if (ele != null) {
			if (ele.getImageInfo().getImageUrl() != null) {
				// The same 360 goes to the URL builder and to the image loader, along with the
				// base-class tag.
				String url = HttpUrls.getImageUrl(ele.getImageInfo(), 360);
				LogUtils.debug("reloadImage:" + url);
				ImageHandler.getInstance().setImageResource(url, 0, image, tag,
						360);
			}
		}
	}

	@Override
	public double getImageRatio() {
		// FallLayout takes this as width over height (h = w / r). Returns 1, a square tile, when
		// there is no element or image info.
		return ele != null && ele.hasImageInfo() ? ele.getImageInfo()
				.getImageRatio() : 1;
	}

	@Override
	public String getSeq() {
		// FallLayout keys its cached positions by this string; null when no element is set.
		return ele!=null?ele.getListingId()+"":null;
	}

}
