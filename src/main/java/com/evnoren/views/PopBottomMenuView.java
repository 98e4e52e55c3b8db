/*
 * Shows a bottom popup menu whose items go into a PopBottomMenuLayout inside a base layout.
 * Tapping an item or the background layout dismisses the popup first and then passes the tapped
 * view's tag to the listener, if there is one. An optional overlay view is shown with an animation
 * when the menu opens and hidden with one when it closes. A back key press also closes the menu.
 */
package com.evnoren.views;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnoren.R;

@SuppressLint("ViewConstructor")
public class PopBottomMenuView extends PopupWindow implements PopupWindow.OnDismissListener,View.OnClickListener {
	
	private View parent;
	private View parentLayout;
	private PopBottomMenuLayout menuContainer;
	private TextView titleView;
	private OnPopMenuSelectedListener l;
	private View overlay;
	
	public PopBottomMenuView(View parent, View overlay) {
        // The popup fills the width, wraps its height and is focusable, so it can receive the back
        // key.
        super(View.inflate(parent.getContext(), R.layout.bottom_menu_base_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.parent = parent;
        this.overlay = overlay;
        View contentView = getContentView();
        titleView = (TextView)contentView.findViewById(R.id.title);
        parentLayout = contentView.findViewById(R.id.parentLayout);
        // onClick reports only views that carry a tag, so a tap on this background layout just
        // closes the menu unless the layout has a tag.
        parentLayout.setOnClickListener(this);
        menuContainer = (PopBottomMenuLayout)contentView.findViewById(R.id.menuContainer);
        setFocusable(true);
        setAnimationStyle(R.style.anim_menu_bottombar);
        setTouchable(true);
        setOutsideTouchable(true);
        // The background is a semi-transparent black drawable.
        setBackgroundDrawable(new ColorDrawable(0x7d000000));
        update();
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        getContentView().setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the first back key-down with no repeat closes the menu and is consumed.
				// Other key events are passed on.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
	                    && event.getAction() == KeyEvent.ACTION_DOWN)
	            {
	                if (isShowing())
	                    dismiss();
	                return true;
	            }
	            return false;
			}
		});
        this.setOnDismissListener(this);
	}
	
	public void setFlag(int flag){
		menuContainer.setFlag(flag);
	}
	
	public PopBottomMenuView setTitle(String title){
		titleView.setText(title);
		// An empty title hides the title view entirely.
		if(titleView.getText().length()>0){
			titleView.setVisibility(View.VISIBLE);
		}else{
			titleView.setVisibility(View.GONE);
		}
		return this;
	}

	@Override
	public void onDismiss() {
		if(overlay!=null){
			overlay.setVisibility(View.GONE);
			overlay.startAnimation(AnimationUtils.loadAnimation(overlay.getContext(), R.anim.overlay_out));
		}
	}
	
	public void show(){
		try {
			// Calling show() while the popup is already showing does nothing, and any exception
			// from showing it is only printed.
			if(!isShowing()){
				showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				if(overlay!=null){
					overlay.setVisibility(View.VISIBLE);
					overlay.startAnimation(AnimationUtils.loadAnimation(overlay.getContext(), R.anim.overlay_in));
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// The popup is dismissed before the listener runs, so the callback sees the menu closed
		// and the overlay hiding.
		dismiss();
		if(tag!=null){
			if(l!=null){
				l.onMenuItemSelected(this, v, tag);
			}
		}
	}
	
	public void setColumns(int columns){
		menuContainer.setColumns(columns);
	}
	
	public PopBottomMenuView addMenuItem(View view){
		menuContainer.addView(view);
		return this;
	}
	
	/**
	 * This overload and the single-view overload attach no click listener, so such views report to
	 * the menu listener only if the caller wires up a click handler.
	 */
	public PopBottomMenuView addMenuItem(View view, String tag){
		view.setTag(tag);
		return addMenuItem(view);
	}
	
	/**
	 * This overload inflates the standard item layout, fills in its label and image, and routes
	 * its clicks to this menu's onClick.
	 */
	public PopBottomMenuView addMenuItem(String label, int imgRes, Object tag){
		View item = View.inflate(parent.getContext(), R.layout.bottom_menu_item_layout, null);
		item.setTag(tag);
		TextView labelView = (TextView)item.findViewById(R.id.label);
		labelView.setText(label);
		ImageView imageView = (ImageView)item.findViewById(R.id.image);
		imageView.setImageResource(imgRes);
		item.setOnClickListener(this);
		return addMenuItem(item);
	}
	
	public void  setOnPopMenuSelectedListener(OnPopMenuSelectedListener l){
		this.l = l;
	}
	
	public interface OnPopMenuSelectedListener {
		void onMenuItemSelected(PopBottomMenuView menu, View v, Object tag);
	}
}
