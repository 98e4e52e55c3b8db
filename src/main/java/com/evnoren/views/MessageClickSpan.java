/*
 * Makes a span of message text open one of five screens when tapped, picked by its type constant,
 * with the stored id passed as an intent extra. The span also draws its text in a fixed dark
 * colour without an underline. The id and type are set once in the constructor and read only when
 * the span is clicked.
 */
package com.evnoren.views;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evnoren.ui.InInvitDetailActivity;
import com.evnoren.ui.InviteDetailActivity;
import com.evnoren.ui.PartyHomeActivity;
import com.evnoren.ui.PortrayDetailActivity;
import com.evnoren.ui.UserZoneActivity;

public class MessageClickSpan extends ClickableSpan {

	public static final int SPAN_TYPE_ALBUM = 0;
	public static final int SPAN_TYPE_CONSIDER = 1;
	public static final int SPAN_TYPE_USER = 2;
	public static final int SPAN_TYPE_INVITE = 3;
	public static final int SPAN_TYPE_PARTY = 4;
	
	private String actionId;
	private int type;
	
	public MessageClickSpan(String actionId, int type) {
		this.actionId = actionId;
		this.type = type;
	}
	
	@Override
	public void onClick(View widget) {
		// A null id makes a tap do nothing, and a type outside the five constants matches no
		// branch, so nothing starts either.
		if(actionId==null) return;
		if(type==SPAN_TYPE_ALBUM){
			Intent intent = new Intent(widget.getContext(), PortrayDetailActivity.class);
			intent.putExtra("actionId", actionId);
			widget.getContext().startActivity(intent);
		}else if(type==SPAN_TYPE_CONSIDER){
			Intent intent = new Intent(widget.getContext(), InviteDetailActivity.class);
			intent.putExtra("actionId", actionId);
			widget.getContext().startActivity(intent);
		}else if(type==SPAN_TYPE_USER){
			Intent intent = new Intent(widget.getContext(),UserZoneActivity.class);
			intent.putExtra("actionId", actionId);
			widget.getContext().startActivity(intent);
		}else if(type==SPAN_TYPE_INVITE){
			Intent intent = new Intent(widget.getContext(), InInvitDetailActivity.class);
			intent.putExtra("actionId", actionId);
			widget.getContext().startActivity(intent);
		}else if(type==SPAN_TYPE_PARTY){
			Intent intent = new Intent(widget.getContext(),PartyHomeActivity.class);
			// Only the party screen gets the id as an int, under "partyId", so this type needs a
			// numeric id: "42" is sent as 42.
			intent.putExtra("partyId", Integer.parseInt(actionId));
			widget.getContext().startActivity(intent);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// These run after super, so they replace the default link underline and link colour.
		ds.setUnderlineText(false);
		ds.setColor(0xff0c4459);
	}

}
