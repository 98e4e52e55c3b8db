/*
 * Styles a clickable span from a TextSegment, with no underline, bold taken from the segment, and
 * a colour parsed from its rgba string. create stores the segment, and updateDrawState reads it on
 * each draw.
 */
package com.evnoren.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evnoren.msg.MMPBMsg;

public class PictureWallLabelSpan extends ClickableSpan {
	private MMPBMsg.MMTextPack.TextSegment text;
	public static PictureWallLabelSpan create(MMPBMsg.MMTextPack.TextSegment text) {
		PictureWallLabelSpan span = new PictureWallLabelSpan();
		span.text = text;
		return span;
	}

	@Override
	public void onClick(View widget) {

	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
		ds.setFakeBoldText(text.getBold());
		int color = Color.WHITE;
		// A blank or whitespace-only rgba keeps white; any other value is passed untrimmed to
		// Color.parseColor.
		if (text.getRgba().trim().length() > 0) {
			color = Color.parseColor(text.getRgba());
		}
		ds.setColor(color);
	}

}
