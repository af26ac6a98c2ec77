/*
 * Stand-in for the Umeng share SDK's platform list, which no package registry serves. Only the
 * platforms the app offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
