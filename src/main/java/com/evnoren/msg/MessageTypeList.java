/*
 * Defines the numeric codes that tag each request, response and notification message; the
 * generator classes hand one request code and one response code from here to the
 * BaseMessageGenerator constructor, e.g. ModifyPasswordGenerator passes MM_MODIFY_PASSWORD_REQ and
 * MM_MODIFY_PASSWORD_RES. The high 16 bits group related codes: 0xE001 for registration and login,
 * 0xE002 for user info, 0xCCC1 for message forwarding, 0xAAAA for the main features, 0x2AAA for
 * the party features, and 0x0010 for standalone codes with no request/response pair. Every pair is
 * written out value by value rather than computed, so a new code only needs a value that no other
 * field uses.
 */
package com.evnoren.msg;

//@desc:消息号列表

public class MessageTypeList {
	/**
	 * The L suffix keeps codes above 0x7FFFFFFF positive. For example, 0xFFFF0001L is 4294901761,
	 * whereas the int literal 0xFFFF0001 is -65535 and would widen to a different long, so new
	 * codes in these high ranges need the suffix. Because these fields are static but not final,
	 * they are not compile-time constants and cannot be used as switch case labels.
	 */
	public static long MM_CHANGE_GW					= 0xFFFF0001L;  //更改GW服务器

	/**
	 * This is the only code with high half 0xEEEE, and no request code is paired with it in this
	 * list.
	 */
	public static long MM_GENERAL_RESPOND			= 0xEEEE0001L;	//通用回复

	/**
	 * From here most pairs put the request on an odd low half and the response on the next value,
	 * as 0xE0010001 and 0xE0010002 do here; the exceptions are noted where they occur.
	 */
	public static long MM_REG_BY_EMAIL_REQ			= 0xE0010001L;	//注册请求
	public static long MM_REG_BY_EMAIL_RES			= 0xE0010002L;	//注册回复

	/**
	 * NickCheckGenerator hands this pair to its base constructor.
	 */
	public static long MM_NICK_NAME_CHECK_REQ		= 0xE0010003L;	//检测昵称检测请求
	public static long MM_NICK_NAME_CHECK_RES		= 0xE0010004L;	//昵称检测回复

	public static long MM_LOGIN_REQ					= 0xE0010005L;	//登录请求
	/**
	 * No fast-login response code is defined here, and 0xE0010007 sits just after the login
	 * response 0xE0010006 rather than beside the login request 0xE0010005.
	 */
	public static long MM_FAST_LOGIN_REQ			= 0xE0010007L;	//快速登录请求
	public static long MM_LOGIN_RES					= 0xE0010006L;	//登录回复
	/**
	 * 0xE00100AA breaks the sequential low halves of this group and has no matching response code.
	 */
	public static long MM_LOGOUT_REQ				= 0xE00100AAL;	//登出请求

	public static long MM_LOGIN_THIRD_PARTY_REQ		= 0xE0010009L;	//第三方登录请求
	/**
	 * This response, 0xE0010008, is one below its request 0xE0010009, the reverse of the other
	 * pairs.
	 */
	public static long MM_LOGIN_THIRD_PARTY_RES		= 0xE0010008L;	//第三方登录回复

	/**
	 * These standalone codes run consecutively from 0x100001 to 0x100020, except that 0x100004 is
	 * not assigned.
	 */
	public static long MM_NEW_ACTIVITY				= 0x100001L;	//新的动态
	public static long MM_RECV_INVITE				= 0x100002L;	//收到新的邀约
	public static long MM_ALBUM_RECV_GIFT			= 0x100003L;	//有新的礼物
	public static long MM_INVITE_ACCEPT_FOR_TITLED	= 0x100005L;	//称号我的邀约被接受
	public static long MM_INVITE_ACCEPT_FOR_ALL		= 0x100006L;	//我的邀约被接受
	public static long MM_INVITATION_RECV_GIFT		= 0x100007L;	//无附属邀约收到礼物
	public static long MM_CONSIDER_INVITATION		= 0x100008L;	//有可考虑的邀约
	public static long MM_REJECT_INVITATION			= 0x100009L;	//邀约被拒绝
	public static long MM_GIFT_FEEDBACK				= 0x10000aL;	//礼物反馈
	public static long MM_COMMENT_REPLY				= 0x10000bL;	//评论回复
	public static long MM_LOST_TITLE				= 0x10000cL;	//失去称号
	public static long MM_GAIN_TITLE				= 0x10000dL;	//普通称号获得
	public static long MM_FOLLOW					= 0x10000eL;	//有人关注
	public static long MM_FRIEND_REQUEST			= 0x10000fL;	//加好友请求
	public static long MM_FRIEND_ACCEPT				= 0x100010L;	//通过好友验证
	public static long MM_FRIEND_REJECT				= 0x100011L;	//拒绝好友验证
	public static long MM_FREE_GIFT					= 0x100012L;	//免费礼物赠送通知
	public static long MM_FORCE_LOGOUT				= 0x100013L;	//强制退出
	/**
	 * Despite the similar name, this is 0x100014 and differs from MM_GET_FREE_GIFT_REQ, which is
	 * 0xAAAA005B.
	 */
	public static long	MM_GET_FREE_GIFT			= 0x100014L;	// 活动奖品赠送通知请求
	public static long MM_INVITE_ACCEPT_FOR_FOLLOWERS	= 0x100015L;	//粉丝的邀约被我接受
	public static long MM_CHANGE_TITLE				= 0x100016L;	//称号变更通知
	public static long MM_NEW_GIFT					= 0x100017L;	//无附属动态收到礼物
	public static long MM_FIRST_GAIN_TITLE			= 0x100018L;	//第一次获得称号
	public static long MM_NEW_INVITE				= 0x100019L;	//无附属用户被邀约
	public static long MM_INVITE_CONSIDER_FOR_TITLED	= 0x10001aL;//称号用户邀约被待定
	public static long MM_NEW_COMMENT				= 0x10001bL;	//新的评论
	public static long MM_GAIN_VOTE					= 0x10001cL;	//收到投票
	public static long MM_NEW_PARTY_ITEM			= 0x10001dL;	//有选秀新作品
	public static long MM_VOTE_FEEDBACK				= 0x10001eL;	//投票回复
	public static long MM_CHANGE_TITLE_FOR_FOLLOWERS	= 0x10001fL;//粉丝称号变更

	/**
	 * The uppercase 0X prefix means the same as 0x, so this value is 1048608.
	 */
	public static long MM_PURE_MESSAGE				= 0X100020L;	//消息说明
	/**
	 * 0x10FFFF is the highest value in the 0x0010 group and is kept apart from the consecutive
	 * codes above.
	 */
	public static long MM_SERVER_REDIRECT			= 0X10FFFFL;	//服务器重定向

	public static long MM_SET_USER_INFO_REQ			= 0xE0020001L;	//设置用户信息请求
	public static long MM_SET_USER_INFO_RES			= 0xE0020002L;	//设置用户信息回复

	/**
	 * SendMessageGenerator passes these two codes, MM_MSG_FORWARD as its request and
	 * MM_MSG_FORWARD_REPLY as its response.
	 */
	public static long MM_MSG_FORWARD				= 0xCCC10001L;	//消息转发
	public static long MM_MSG_FORWARD_REPLY			= 0xCCC10002L;	//消息转发回复

//*******************************************************************************************
	public static long MM_HOTSPOT_REQ				= 0xAAAA0001L;	//热点请求 
	/**
	 * The 0xAAAA block starts at MM_HOTSPOT_REQ, 0xAAAA0001. Each response is one above its
	 * request until the gap noted at MM_PENDING_DETAIL_RES.
	 */
	public static long MM_HOTSPOT_RES				= 0xAAAA0002L;	//热点回复

	public static long MM_SINGLE_PHOTO_PAGE_REQ    	= 0xAAAA0003L;	//分动态组图请求
	public static long MM_SINGLE_PHOTO_PAGE_RES    	= 0xAAAA0004L;	//分动态组图回复

	public static long MM_ZONE_REQ                 	= 0xAAAA0005L;	//专辑请求 
	public static long MM_ZONE_RES               	= 0xAAAA0006L;	//专辑回复

	public static long MM_ALBUM_REQ               	= 0xAAAA0007L;	//专辑中所有照片(专辑)请求 
	public static long MM_ALBUM_RES               	= 0xAAAA0008L;	//专辑中所有照片(专辑)回复

	public static long MM_INVITE_DETAIL_REQ         = 0xAAAA0009L;	//有附属组图请求
	public static long MM_INVITE_DETAIL_RES         = 0xAAAA000AL;	//有附属组图回复

	public static long MM_GET_ALBUM_EXAMPLE_LIST_REQ = 0xAAAA000BL;	//获取示例专辑数据 请求
	public static long MM_GET_ALBUM_EXAMPLE_LIST_RES = 0xAAAA000CL;	//获取示例专辑数据 回复

	public static long MM_STANDARD_INVITE_REQ        = 0xAAAA000DL;	//标准邀约 请求
	public static long MM_STANDARD_INVITE_RES        = 0xAAAA000EL;	//标准邀约 回复

	public static long MM_GET_PENDING_LIST_REQ	     = 0xAAAA000FL;	//获取未回复的邀约请求
	/**
	 * The lowercase l suffix is equivalent to L, so this is the long 0xAAAA0010.
	 */
	public static long MM_GET_PENDING_LIST_RES	     = 0xAAAA0010l;	//获取未回复的邀约回复

	public static long MM_GET_WAITING_LIST_REQ       = 0xAAAA0011L;	//获取审核中的邀约请求
	public static long MM_GET_WAITING_LIST_RES       = 0xAAAA0012l;	//获取审核中的邀约回复

	public static long MM_GET_OWN_COIN_REQ           = 0xAAAA0013L;	//获取个人信息请求
	public static long MM_GET_OWN_COIN_RES           = 0xAAAA0014L;	//获取个人信息回复

	public static long MM_ALBUM_CREATE_REQ			 = 0xAAAA0015L;	// 创建专辑请求 
	public static long MM_ALBUM_CREATE_RES			 = 0xAAAA0016L;	// 创建专辑回复

	public static long MM_ALBUM_UPDATE_REQ			 = 0xAAAA0017L;	// 更新专辑请求 
	public static long MM_ALBUM_UPDATE_RES			 = 0xAAAA0018L;	// 更新专辑回复

	/**
	 * This is distinct from MM_INVITE_ACCEPT_REQ (0xAAAA003D) below, though both names describe
	 * accepting an invitation.
	 */
	public static long MM_ACCEPT_INVITE_REQ			 = 0xAAAA0019L;	// 邀约被接受请求 
	public static long MM_ACCEPT_INVITE_RES			 = 0xAAAA001AL;	// 邀约被接受回复

	public static long MM_GET_ALBUM_LIST_REQ		 = 0xAAAA001BL;	// 获取参与人的申请列表请求
	public static long MM_GET_ALBUM_LIST_RES		 = 0xAAAA001CL;	// 获取参与人的申请列表回复

	public static long MM_GET_GIFTS_REQ			 = 0xAAAA001DL;	// 获取接收礼品请求
	public static long MM_GET_GIFTS_RES			 	 = 0xAAAA001EL;	// 获取接收礼品回复

	public static long MM_GET_WISH_REQ				 = 0xAAAA001FL;	// 获取未回复/考虑/拒绝邀约请求
	public static long MM_GET_WISH_RES				 = 0xAAAA0020L;	// 获取未回复/考虑/拒绝邀约回复

	public static long MM_ALBUM_NAME_CHECK_REQ		 = 0xAAAA0021L;	//专辑名称检测请求
	public static long MM_ALBUM_NAME_CHECK_RES		 = 0xAAAA0022L;	//专辑名称检测回复

	public static long MM_MY_ZONE_REQ				 = 0xAAAA0023L;	// 我的主页请求
	public static long MM_MY_ZONE_RES				 = 0xAAAA0024L;	// 我的主页回复

	/**
	 * SendGiftGenerator uses this pair, which is separate from MM_ALBUM_SEND_GIFT_REQ/RES
	 * (0xAAAA0067/0xAAAA0068).
	 */
	public static long MM_SEND_GIFT_REQ				 = 0xAAAA0025L;	// 赠送礼品
	public static long MM_SEND_GIFT_RES				 = 0xAAAA0026L;	// 赠送礼品

	public static long MM_CUSTOM_INVITE_REQ			 = 0xAAAA0027L;	// 自定义邀约
	public static long MM_CUSTOM_INVITE_RES			 = 0xAAAA0028L;	// 自定义邀约

	public static long MM_PENDING_DETAIL_REQ		 = 0xAAAA0029L;	// 获取邀约详情请求
	/**
	 * This pair is 0xAAAA0029 and 0xAAAA0030, seven apart, and 0xAAAA002A to 0xAAAA002F are not
	 * assigned; the next pair resumes at 0xAAAA0031.
	 */
	public static long MM_PENDING_DETAIL_RES		 = 0xAAAA0030L;	// 获取邀约详情回复
	
	public static long MM_ALBUM_GIFT_LIST_REQ		 = 0xAAAA0031L;	// 获取赠送礼品的列表请求
	public static long MM_ALBUM_GIFT_LIST_RES		 = 0xAAAA0032L;	// 获取赠送礼品的列表回复

	public static long MM_GIFT_FEEDBACK_REQ			 = 0xAAAA0033L;	// 礼品回复
	public static long MM_GIFT_FEEDBACK_RES			 = 0xAAAA0034L;	// 礼品回复
	
	public static long MM_COMMENT_ADD_REQ			 = 0xAAAA0035L;	// 添加评论
	public static long MM_COMMENT_ADD_RES			 = 0xAAAA0036L;	// 添加评论
	
	public static long MM_LIKE_ADD_REQ				 = 0xAAAA0037L;	// 添加赞
	public static long MM_LIKE_ADD_RES				 = 0xAAAA0038L;	// 添加赞
	
	public static long MM_LIKE_DELETE_REQ			 = 0xAAAA0039L;	// 取消赞
	public static long MM_LIKE_DELETE_RES			 = 0xAAAA003AL;	// 取消赞
	
	public static long MM_COMMENT_LIST_REQ			 = 0xAAAA003BL;	// 获取评论列表
	public static long MM_COMMENT_LIST_RES			 = 0xAAAA003CL;	// 获取评论列表
	
	public static long MM_INVITE_ACCEPT_REQ			 = 0xAAAA003DL;	// 邀约接受
	public static long MM_INVITE_ACCEPT_RES			 	 = 0xAAAA003EL;	// 邀约接受
	
	public static long MM_INVITE_CONSIDER_REQ			 = 0xAAAA003FL;	// 邀约待定
	public static long MM_INVITE_CONSIDER_RES			 = 0xAAAA0040L;	// 邀约待定
	
	public static long MM_INVITE_REJECT_REQ				 = 0xAAAA0041L;	// 邀约拒绝
	public static long MM_INVITE_REJECT_RES				 = 0xAAAA0042L;	// 邀约拒绝
	
	/**
	 * MM_INVITE_CONSIDER_REQ (0xAAAA003F) and this MM_THINKING_EXPECT_REQ (0xAAAA0043) carry the
	 * same description but are separate codes, so code comparing against one never matches the
	 * other.
	 */
	public static long MM_THINKING_EXPECT_REQ			 = 0xAAAA0043L;	// 邀约待定
	public static long MM_THINKING_EXPECT_RES			 = 0xAAAA0044L;	// 邀约待定
	
	public static long MM_CONTACT_LIST_REQ				 = 0xAAAA0045L;	// 联系人列表
	public static long MM_CONTACT_LIST_RES				 = 0xAAAA0046L;	// 联系人列表

	public static long MM_ADD_FOLLOW_REQ				 = 0xAAAA0047L;	// 增加关注
	public static long MM_ADD_FOLLOW_RES				 = 0xAAAA0048L;	// 增加关注
	
	public static long MM_DELETE_FOLLOW_REQ				 = 0xAAAA0049L;	// 取消关注
	public static long MM_DELETE_FOLLOW_RES				 = 0xAAAA004AL;	// 取消关注

	public static long MM_CHANGE_NICKNAME_REQ			 = 0xAAAA004BL;	// 修改昵称
	public static long MM_CHANGE_NICKNAME_RES			 = 0xAAAA004CL;	// 修改昵称

	public static long MM_CHANGE_HEAD_REQ				 = 0xAAAA004DL;	// 修改头像
	public static long MM_CHANGE_HEAD_RES				 = 0xAAAA004EL;	// 修改头像

	public static long MM_CHANGE_SIGN_REQ				 = 0xAAAA004FL;	// 修改签名
	public static long MM_CHANGE_SIGN_RES				 = 0xAAAA0050L;	// 修改签名

	/**
	 * MyFootPrintGenerator uses this pair.
	 */
	public static long MM_FOOT_PRINT_LIST_REQ			 = 0xAAAA0051L;	// 足迹列表请求
	public static long MM_FOOT_PRINT_LIST_RES			 = 0xAAAA0052L;	// 足迹列表应答

	public static long MM_ACTIVITY_REQ				 	 = 0xAAAA0053L;	// 走马灯活动请求
	public static long MM_ACTIVITY_RES				 	 = 0xAAAA0054L;	// 走马灯活动应答

	public static long MM_FANS_RANK_REQ					 = 0xAAAA0055L;	// 排行榜请求
	public static long MM_FANS_RANK_RES					 = 0xAAAA0056L;	// 排行榜应答

	public static long MM_CONTACT_SEARCH_REQ			 = 0xAAAA0057L;	// 联系人搜索请求
	public static long MM_CONTACT_SEARCH_RES			 = 0xAAAA0058L;	// 联系人搜索应答

	public static long MM_RECOMMEND_REQ					 = 0xAAAA0059L;	// 搜索页推荐请求
	public static long MM_RECOMMEND_RES				 	 = 0xAAAA005AL;	// 搜索页推荐

	public static long MM_GET_FREE_GIFT_REQ				 = 0xAAAA005BL;	// 获取幸运星奖品请求
	public static long MM_GET_FREE_GIFT_RES				 = 0xAAAA005CL;	// 获取幸运星奖品应答

	public static long MM_GET_MY_GIFT_REQ				 = 0xAAAA005DL;	// 获取我领取的奖品请求
	public static long MM_GET_MY_GIFT_RES				 = 0xAAAA005EL;	// 获取我领取的奖品回复

	public static long MM_GET_LOGIN_IMAGES_REQ			 = 0xAAAA005FL;	// 获取登录页图片请求
	public static long MM_GET_LOGIN_IMAGES_RES			 = 0xAAAA0060L;	// 获取登录背景回复

	public static long MM_GET_MY_ALBUM_LIST_REQ			 = 0xAAAA0061L;	// 我感兴趣的活动请求
	public static long MM_GET_MY_ALBUM_LIST_RES			 = 0xAAAA0062L;	// 我感兴趣的活动回复

	public static long MM_MODIFY_PASSWORD_REQ			 = 0xAAAA0063L;	// 更改登录密码请求
	public static long MM_MODIFY_PASSWORD_RES			 = 0xAAAA0064L;	// 更改登录密码回复


	public static long MM_GET_GIFT_INFO_REQ				 = 0xAAAA0065L;	// 请求货币Id
	public static long MM_GET_GIFT_INFO_RES				 = 0xAAAA0066L;	// 货币Id

	public static long MM_ALBUM_SEND_GIFT_REQ			 = 0xAAAA0067L;	// 专辑赠送礼品请求
	public static long MM_ALBUM_SEND_GIFT_RES			 = 0xAAAA0068L;	// 专辑赠送礼品回复

	public static long MM_ALBUM_WISH_REQ				 = 0xAAAA0069L;	// 专辑活动愿望请求
	public static long MM_ALBUM_WISH_RES				 = 0xAAAA006AL;	// 专辑活动愿望回复

	public static long MM_ALBUM_INVITATION_WISH_REQ		 = 0xAAAA006BL;	// 专辑活动审核中邀约愿望请求
	public static long MM_ALBUM_INVITATION_WISH_RES		 = 0xAAAA006CL;	// 专辑活动审核中邀约愿望回复

	public static long MM_IOS_PAY_REQ					 = 0xAAAA006DL;	// IOS购买请求
	public static long MM_IOS_PAY_RES					 = 0xAAAA006EL;	// IOS购买回复

	/**
	 * 0xAAAA006F is not assigned. From here on, requests take even low halves (0x70, 0x72, 0x74)
	 * and each response takes the odd value after.
	 */
	public static long MM_REPORT_REQ				     = 0xAAAA0070L;	// 举报请求
	public static long MM_REPORT_RES					 = 0xAAAA0071L;	// 举报回复

	public static long MM_NEW_HOTSPOT_REQ				 = 0xAAAA0072L;	// 最新热点请求
	public static long MM_NEW_HOTSPOT_RES				 = 0xAAAA0073L;	// 最新热点回复

	public static long MM_NEW_ACTIVITIES_REQ			 = 0xAAAA0074L;	// 最新有附属动态请求
	public static long MM_NEW_ACTIVITIES_RES			 = 0xAAAA0075L;	// 最新有附属动态回复

//*********************************************************************************************
//party
	
	public static long MM_PARTY_MAIN_REQ				 = 0x2AAA0001L;	// 选秀主页请求
	/**
	 * Party codes reuse the low-half numbering of the 0xAAAA block under high half 0x2AAA, so
	 * 0x2AAA0001 and 0xAAAA0001 are different codes.
	 */
	public static long MM_PARTY_MAIN_RES				 = 0x2AAA0002L;	// 选秀主页回复

	public static long MM_PARTY_TOP10_REQ				 = 0x2AAA0003L;	// 每日十佳请求
	public static long MM_PARTY_TOP10_RES				 = 0x2AAA0004L;	// 每日十佳回复

	public static long MM_PARTY_INFO_REQ				 = 0x2AAA0005L;	// 活动详情请求
	public static long MM_PARTY_INFO_RES				 = 0x2AAA0006L;	// 活动详情回复

	public static long MM_PARTY_ALL_ITEMS_REQ			 = 0x2AAA0007L;	// 活动TOPX作品请求
	public static long MM_PARTY_ALL_ITEMS_RES			 = 0x2AAA0008L;	// 活动TOPX作品回复

	public static long MM_PARTY_LIST_REQ				 = 0x2AAA0009L;	// 推荐活动列表请求
	public static long MM_PARTY_LIST_RES				 = 0x2AAA000AL;	// 推荐活动列表回复

	public static long MM_PARTY_VOTE_REQ				 = 0x2AAA000BL;	// 投票请求
	public static long MM_PARTY_VOTE_RES				 = 0x2AAA000CL;	// 投票回复

	public static long MM_PARTY_JOIN_REQ				 = 0x2AAA000DL;	// 报名请求
	public static long MM_PARTY_JOIN_RES				 = 0x2AAA000EL;	// 报名回复

	/**
	 * 0x2AAA000F is not assigned. From here, requests take even low halves and each response takes
	 * the odd value after, e.g. 0x2AAA0010 and 0x2AAA0011.
	 */
	public static long MM_PARTY_FREE_VOTE_REQ			 = 0x2AAA0010L;	// 领取免费投票券请求
	public static long MM_PARTY_FREE_VOTE_RES			 = 0x2AAA0011L;	// 领取免费投票券回复

	public static long MM_PARTY_VOTE_LIST_REQ			 = 0x2AAA0012L;	// 获取投票列表
	public static long MM_PARTY_VOTE_LIST_RES			 = 0x2AAA0013L;	// 获取投票列表

	/**
	 * PartyVoteFeedbackGenerator uses this pair. It differs from MM_PARTY_VOTE_REQ (0x2AAA000B),
	 * which PartyVoteGenerator uses, and from the standalone MM_VOTE_FEEDBACK (0x10001e).
	 */
	public static long MM_PARTY_VOTE_REPLY_REQ			 = 0x2AAA0014L;	// 投票回复
	public static long MM_PARTY_VOTE_REPLY_RES			 = 0x2AAA0015L;	// 投票回复

}
