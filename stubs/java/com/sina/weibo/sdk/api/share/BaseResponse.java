// Stand-in for the Weibo SDK's BaseResponse (errCode 0 is OK).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String transaction;
}
