package com.evnoren.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evnoren.MengApplication;
import com.evnoren.entitys.QQLoginEntity;
import com.evnoren.entitys.QQUserInfo;
import com.evnoren.entitys.UserCache;
import com.evnoren.msg.LoginGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.ThirdLoginGenerator;
import com.evnoren.service.TcpCallback;
import com.evnoren.ui.HomeActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;

import org.json.JSONObject;

public class LoginUtils {
	private static Activity context;
	private static LoginUtils instance;
	
	public static void create(Activity context){
		LoginUtils.context = context;
	}
	
	public static LoginUtils getInstance(){
		if(instance == null){
			instance = new LoginUtils();
		}
		return instance;
	}
	
	public void login(final UserCache cache,final OnLoginListener listener){
		if(listener != null){
			listener.onLoginStart();
		}
		if(cache.type == 0){
			LoginGenerator login = new LoginGenerator(cache.account,cache.password,2);
			login.sendRequest(context, new TcpCallback() {
				@Override
				public void onSuccess(Serializable obj) {
					MMPBMsg.MMLoginRes res = (MMPBMsg.MMLoginRes) obj;
					MengApplication.setUser(res);
					cache.saveCache();
					SharedPreferenceTool.appendValueDistinic("login_account",0, cache.account);
					if(listener != null){
						listener.onLoginComplete(res);
					}
				}
				@Override
				public void onFailue(int code, String msg) {
					if(listener != null){
						listener.onLoginFailue(code, msg);
					}
				}
			});
		}else{
			ThirdLoginGenerator gen = new ThirdLoginGenerator(cache.account,cache.type - 1);
			gen.sendRequest(context, new TcpCallback() {
				@Override
				public void onSuccess(Serializable obj) {
					final MMPBMsg.MMLoginRes res = (MMPBMsg.MMLoginRes) obj;
					MengApplication.setUser(res);
					cache.saveCache();
					if(res.getIsFirstLogin()){
						if(cache.type == 1){
							getQQUserInfo(listener);
						}else if(cache.type == 2){
							getSinaUserInfo(cache,listener);
						}
					}else{
						if(cache.type == 1 && mTencent != null){
							mTencent.logout(context);
						}
						if(listener != null){
							listener.onLoginComplete(res);
						}
					}
				}
				@Override
				public void onFailue(int code, String msg) {
					if(listener != null){
						listener.onLoginFailue(code, msg);
					}
				}
			});
		}
	}
	
	private void getSinaUserInfo(UserCache cache,OnLoginListener listener){
		if(mAccessToken != null){
			UsersAPI mUsersAPI = new UsersAPI(mAccessToken);
			String tag = "";
			if(cache != null && cache.tag != null){
				tag = cache.tag.toString();
			}
			mUsersAPI.show(tag, new SinaInfoRequestListener(listener));
		}else{
			Intent intent = new Intent(MengApplication.context, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("fromRegist", true);
			MengApplication.context.startActivity(intent);
			if(listener != null){	
				listener.onLoginComplete(null);
			}
		}
	}
	
	private void getQQUserInfo(final OnLoginListener listener){
		if(mTencent != null){
			tencentInfo = new UserInfo(context, mTencent.getQQToken());
			tencentInfo.getUserInfo(new IUiListener() {
				
				@Override
				public void onError(UiError e) {
					Intent intent = new Intent(context, HomeActivity.class);
					intent.putExtra("fromRegist", true);
					context.startActivity(intent);
					if(listener != null){	
						listener.onLoginComplete(null);
					}
				}
				
				@Override
				public void onComplete(Object response) {
					GsonBuilder builder = new GsonBuilder();
					Gson gson = builder.create();
					QQUserInfo user = gson.fromJson(response.toString(), QQUserInfo.class);
					Intent intent = new Intent(context, HomeActivity.class);
					intent.putExtra("fromRegist", true);
					intent.putExtra("defaultName", user.nickname);
					intent.putExtra("defaultSex", user.getGender());
					context.startActivity(intent);
					if(mTencent != null){
						mTencent.logout(context);
					}
					if(listener != null){	
						listener.onLoginComplete(null);
					}
				}
				
				@Override
				public void onCancel() {
					Intent intent = new Intent(context, HomeActivity.class);
					intent.putExtra("fromRegist", true);
					context.startActivity(intent);
					if(listener != null){	
						listener.onLoginComplete(null);
					}
				}
			});
		}
	}
	
	public void loginNormal(String account,String password,OnLoginListener listener){
		UserCache cache = new UserCache();
		cache.account = account;
		cache.password = password;
		login(cache,listener);
	}
	
	public void loginQQ(String openId,OnLoginListener loginListener){
		UserCache cache = new UserCache();
		cache.account = openId;
		cache.type = 1;
		login(cache,loginListener);
	}
	
	public void loginSina(String uid,String name,OnLoginListener loginListener){
		UserCache cache = new UserCache();
		cache.account = uid;
		cache.type = 2;
		cache.tag = name;
		login(cache,loginListener);
	}
	
	private Tencent mTencent;
	public void loginQQ(Activity activity,OnLoginListener loginListener){
		mTencent = Tencent.createInstance("QQ_APP_ID", context);
		if(mTencent != null){
			mTencent.login(activity, "all", new BaseQQUiListener(loginListener));
		}
		
	}
	
	/**
	 * 用来请求QQ用户信息
	 */
	private UserInfo tencentInfo;
	
	/**
	 * SSO授权认证实例 
	 */
	private SsoHandler mSsoHandler;
	/**
	 * 微博授权认证
	 */
	private WeiboAuth mWeiboAuth;
	/**
	 * 微博授权令牌，用于获取微博用户信息
	 */
	private Oauth2AccessToken mAccessToken;
	public void loginSina(final Activity activity,final OnLoginListener loginListener){
		mWeiboAuth = new WeiboAuth(activity, "WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,"
						+ "statuses_to_me_read,follow_app_official_microblog,"
						+ "invitation_write");
		mSsoHandler = new SsoHandler(activity, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener(loginListener));
	}
	
	
	private class BaseQQUiListener implements IUiListener{
		private OnLoginListener loginListener;
		
		public BaseQQUiListener(OnLoginListener loginListener){
			this.loginListener = loginListener;
		}
		
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject)response);
		}
		
		protected void doComplete(JSONObject values) {
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			QQLoginEntity entity = gson.fromJson(values.toString(), QQLoginEntity.class);
			loginQQ(entity.openid, loginListener);
		}
		
		@Override
		public void onError(UiError e) {
			Toast.makeText(context, "登录失败",
					Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onCancel() {
			Toast.makeText(context, "取消登录",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后， 该回调才会被执行。 2.
	 * 非SSO授权时，当授权结束后，该回调就会被执行。
	 */
	class AuthListener implements WeiboAuthListener {
		private OnLoginListener loginListener;
		
		public AuthListener(OnLoginListener loginListener){
			this.loginListener = loginListener;
		}
		
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				String uid = values.getString("uid");
				String userName = values.getString("com.sina.weibo.intent.extra.NICK_NAME");
				loginSina(uid,userName,loginListener);
			} else {
				String code = values.getString("code");
				Toast.makeText(context, "sina login failue:"+code, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "取消登录", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context,
					"onWeiboException:" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}
	
	private class SinaInfoRequestListener implements RequestListener{
		private OnLoginListener listener;
		
		public SinaInfoRequestListener(OnLoginListener listener){
			this.listener = listener;
		}
		
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				User user = User.parse(response);
				String nickname = user.name;
				// 2: unknown, 1: male, 0: female
				int gender = 2;
				if(user.gender.equals("m")){
					gender = 1;
				}else if(user.gender.equals("f")){
					gender = 0;
				}
				Intent intent = new Intent(context, HomeActivity.class);
				intent.putExtra("fromRegist", true);
				intent.putExtra("defaultName", nickname);
				intent.putExtra("defaultSex", gender);
				context.startActivity(intent);
				if(listener != null){	
					listener.onLoginComplete(null);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Intent intent = new Intent(context, HomeActivity.class);
			intent.putExtra("fromRegist", true);
			context.startActivity(intent);
			if(listener != null){	
				listener.onLoginComplete(null);
			}
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// SSO 授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	public static interface OnLoginListener{
		public void onLoginStart();
		public void onLoginComplete(MMPBMsg.MMLoginRes res);
		public void onLoginFailue(int code,String msg);
	}
	
}
