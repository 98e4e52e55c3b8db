package com.evnoren.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * 可下拉的布局接口
 */
public interface IPullDownElastic {
	
	/**
	 * Values accepted as the state argument of changeElasticState. Implementations compare against
	 * them, so they must stay distinct.
	 */
	static final int RELEASE_To_REFRESH = 0;
	static final int PULL_To_REFRESH = 1;
	static final int REFRESHING = 2;
	static final int DONE = 3;
	
	/**
	 * 改变弹性布局状态
	 * @param state 状态值
	 * @param isUpdate 是否更新状态信息
	 */
	public void changeElasticState(int state, boolean isUpdate);
	
	/**
	 * 获取弹性布局
	 */
	public View getElasticLayout();
	
	/**
	 * 获取弹性布局高度
	 */
	public int getElasticHeight();
	
	/**
	 * 清除动画
	 */
	public void clearAnimation();
	
	/**
	 * 开始动画
	 * @param anim 动画对象
	 */
	public void startAnimation(Animation anim);
	
	/**
	 * 显示更新时间
	 */
	public void showLastUpdate(int visibility);
	
	/**
	 * 显示箭头图标 
	 */
	public void showArrow(int visibility);
	
	/**
	 * 显示进度条
	 */
	public void showProgressBar(int visibility);
	
	/**
	 * 设置更新时间文字
	 */
	public void setLastUpdateText(String text);
	
	/**
	 * 设置提示信息
	 */
	public void setTips(String tips);
	
}
