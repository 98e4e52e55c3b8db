/*
 * "Mine" tab: each row opens a screen such as profile, recharge, settings, contacts or the trip
 * list. The album row shows an overlay offering to take a photo or upload one, and either choice
 * opens PublishActivity with initHandle 1 or 2. Settings is started for a result with request code
 * 1, and an OK result carrying the flag "logout" opens the login screen and finishes the host
 * activity.
 */
package com.evnoren.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnoren.R;
import com.umeng.analytics.MobclickAgent;

public class MineFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "mine";
	private View toProfile;
	private View myAlbum;
	private View toCharge;
	private View toSetting;
	private View toContact;
	private View toStep;
	/**
	 * Covers the screen with the two photo choices; tapping its background or either choice hides
	 * it again.
	 */
	private View overlay;
	private View takePhoto;
	private View uploadPhoto;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.mine_fragment, null);
		toProfile = content.findViewById(R.id.toProfile);
		toProfile.setOnClickListener(this);
		myAlbum = content.findViewById(R.id.myAlbum);
		myAlbum.setOnClickListener(this);
		toCharge = content.findViewById(R.id.toCharge);
		toCharge.setOnClickListener(this);
		toSetting = content.findViewById(R.id.toSetting);
		toSetting.setOnClickListener(this);
		toContact = content.findViewById(R.id.myContact);
		toContact.setOnClickListener(this);
		toStep = content.findViewById(R.id.toStep);
		toStep.setOnClickListener(this);

		overlay = content.findViewById(R.id.overlay);
		overlay.setOnClickListener(this);
		takePhoto = overlay.findViewById(R.id.takePhoto);
		uploadPhoto = overlay.findViewById(R.id.uploadPhoto);
		takePhoto.setOnClickListener(this);
		uploadPhoto.setOnClickListener(this);
		return content;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onClick(View v) {
		if (v == toProfile) {// 编辑个人资料
			Intent intent = new Intent(getActivity(), UserZoneManagerActivity.class);
			startActivity(intent);
		} else if (v == myAlbum) {// 弹出可以拍照
			overlay.setVisibility(View.VISIBLE);
		} else if (v == toCharge) {// 充值页面
			Intent intent = new Intent(getActivity(), ChargeListActivity.class);
			startActivity(intent);
		} else if (v == toSetting) {// 设置页面
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult under request code 1.
			startActivityForResult(intent, 1);
		} else if (v == toContact) {// 联系人页面
			Intent intent = new Intent(getActivity(), ContactsTabActivity.class);
			startActivity(intent);
		} else if (v == toStep) {// 行程列表页面
			Intent intent = new Intent(getActivity(), UserStepListActivity.class);
			startActivity(intent);
		} else if (v == overlay) {
			overlay.setVisibility(View.GONE);
		} else if (v == takePhoto) {
			overlay.setVisibility(View.GONE);
			// 发布新的图片
			Intent intent = new Intent(getActivity(), PublishActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("initHandle", 1);
			// Started from the host activity, so the result goes to the activity's
			// onActivityResult; this fragment's handler sees it only if the activity passes it on.
			getActivity().startActivityForResult(intent, 1);
		} else if (v == uploadPhoto) {
			overlay.setVisibility(View.GONE);
			// 上传图片
			Intent intent = new Intent(getActivity(), PublishActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("initHandle", 2);
			getActivity().startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String flag = data.getStringExtra("flag");
					if (flag != null) {
						// Only the "logout" flag is handled; any other result from settings leaves
						// this screen as it is.
						if (flag.equals("logout")) {
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
							getActivity().finish();
						}
					}
				}
			}
		}
	}
}
