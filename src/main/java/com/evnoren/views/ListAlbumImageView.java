/*
 * A plain ImageView subclass that adds no behaviour of its own.
 */
package com.evnoren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ListAlbumImageView extends ImageView {

	public ListAlbumImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
