/*
 * Binds a user's profile into an existing header layout. The constructor looks up the child views
 * and sizes the avatar, and setUserInfo fills the gender icon and age, horoscope, signature, city
 * and nickname. setHead loads the avatar through ImageHandler. Edit controls depend on whether the
 * profile's account matches the signed-in account reported by MengApplication. clear only releases
 * the bitmap held by backView.
 */
package com.evnoren.zone;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.utils.ConstellationUtils;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

public class ZoneUserShowView {
	private View baseInfoView;

	public ZoneUserShowView(View baseInfoView) {
		this.baseInfoView = baseInfoView;
		backView = (ZoneBackView) baseInfoView.findViewById(R.id.backView);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the bounds are decoded, so no pixel memory is allocated; outWidth gives the
		// background art's width.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(baseInfoView.getResources(),
				R.drawable.zone_head_bg, opts);
		int width = opts.outWidth;
		// Converts from a 580-pixel design width to the screen. With a 400-pixel image on a
		// 1080-pixel screen, scale = 580/1080 ≈ 0.537, width = 744, and the avatar becomes 734
		// pixels square.
		float scale = (float) 580 / MengApplication.screen_width;
		width = (int) (width / scale);
		headView = (HttpImageView) baseInfoView.findViewById(R.id.headView);
		headView.setImageResource(R.drawable.defult_heads_);
		// The cast requires headView to sit directly inside a FrameLayout.
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) headView
				.getLayoutParams();
		params.width = width - 10;
		params.height = width - 10;
		params.gravity = Gravity.CENTER;
		headView.setLayoutParams(params);
		feel = (TextView) baseInfoView.findViewById(R.id.feel);
		age = (TextView) baseInfoView.findViewById(R.id.age);
		constellation = (TextView) baseInfoView.findViewById(R.id.constellation);
		location = (TextView) baseInfoView.findViewById(R.id.location);
		nickname = (TextView) baseInfoView.findViewById(R.id.nickname);
		mymengid = (TextView) baseInfoView.findViewById(R.id.mymengid);
	}

	private TextView feel;
	private TextView age;
	private TextView constellation;
	private TextView location;
	private TextView nickname;
	private TextView mymengid;

	public void setUserInfo(MMPBMsg.MMUserInfo userInfo) {
		String url = HttpUrls.getImageUrl(userInfo.getHeader(), 0);
		setHead(url);
		Drawable left = null;
		// Genders 0, 1 and 2 pick an icon; any other value leaves left null, so the age shows no
		// icon.
		if ((userInfo.getGender() == 0)) {
			left = baseInfoView.getContext().getResources()
					.getDrawable(R.drawable.female);
		} else if ((userInfo.getGender() == 1)) {
			left = baseInfoView.getContext().getResources()
					.getDrawable(R.drawable.male);
		} else if ((userInfo.getGender() == 2)) {
			left = baseInfoView.getContext().getResources()
					.getDrawable(R.drawable.unisex);
		}
		age.setText("" + userInfo.getAge() + "岁 ");
		age.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
		if (userInfo.hasHoroscope()) {
			String horo = userInfo.getHoroscope();
			// Adds the suffix when it is missing, so the shown text and the ConstellationUtils
			// lookup use the same suffixed form.
			if (horo.indexOf("座") == -1) {
				horo = horo + "座";
			}
			constellation.setText(horo);
			Drawable horoleft = constellation.getResources().getDrawable(
					ConstellationUtils.getConstellationRes(horo));
			constellation.setCompoundDrawablesWithIntrinsicBounds(horoleft,
					null, null, null);
		}
		// The signature edit control is hidden unless an enabled user is viewing their own
		// profile. Nothing in this method makes it, or location, visible again on a later call.
		if (!MengApplication.isUserEnable()
				|| !userInfo.getMmAccount().equals(MengApplication.getMMAccount())) {
			baseInfoView.findViewById(R.id.feelEdit).setVisibility(View.GONE);
		}
		feel.setHint("暂时没有心情，今天不想签名");
		// A missing or blank signature leaves feel unchanged, so a fresh view shows the hint.
		if (userInfo.hasSignature()
				&& userInfo.getSignature().trim().length() > 0) {
			feel.setText(userInfo.getSignature());
		}
		if (userInfo.hasCity() && userInfo.getCity().trim().length() > 0) {
			location.setText(userInfo.getCity());
		} else {
			location.setVisibility(View.GONE);
		}
		Drawable edit = baseInfoView.getContext().getResources()
				.getDrawable(R.drawable.edit);
		// The edit icon is removed only when an enabled user views another account. With no
		// enabled user it stays, unlike the feelEdit control above.
		if (MengApplication.isUserEnable()
				&& !userInfo.getMmAccount().equals(
						MengApplication.getMMAccount())) {
			edit = null;
		}
		nickname.setText("昵称：" + userInfo.getNickname());
		nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, edit, null);
		mymengid.setText("");
	}

	private ZoneBackView backView;

	public TextView getFeel() {
		return feel;
	}

	public HttpImageView getHeadView() {
		return headView;
	}

	public TextView getNickname() {
		return nickname;
	}

	private HttpImageView headView;

	public void setHead(String head) {
		ImageHandler.getInstance().setImageResource(head, 0, headView,
				baseInfoView.getContext().toString(), 360, true, false, false);
	}

	/**
	 * backView is never given an image by this class, so this only releases what other callers set
	 * on it.
	 */
	public void clear() {
		backView.clear();
	}
}
