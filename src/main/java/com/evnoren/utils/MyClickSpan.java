package com.evnoren.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evnoren.R;

public class MyClickSpan extends ClickableSpan{
	private int color;
	private boolean bold;
	private Object value;
	private View.OnClickListener l;
	
	public MyClickSpan(int color,boolean bold,Object value){
		super();
		this.color = color;
		this.bold = bold;
		this.value = value;
	}
	
	public static MyClickSpan create(int color,boolean bold,Object value,View.OnClickListener l){
		MyClickSpan span = new MyClickSpan(color, bold, value);
		span.setOnClickListener(l);
		return span;
	}
	
	public void setOnClickListener(View.OnClickListener l){
		this.l = l;
	}
	
	@Override  
    public void onClick(View widget) {  
        if(l != null){
        	widget.setTag(R.id.tag_value, value);
        	l.onClick(widget);
        }
    }

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(color);
		ds.setFakeBoldText(bold);
	}
}
