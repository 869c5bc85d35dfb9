/*
 * View references for one template row. TemplateAdapter sets only nameTv, makeIv, playIv, picIv
 * and rivB, stores the holder as the row's tag, and leaves the rest unset.
 */
package com.jaldavan.wybz.bean;

import android.widget.ImageView;
import android.widget.TextView;

public class MusicHolder {
	
	public ImageView picIv;
	/** 播放按钮 */
	public ImageView playIv;
	/** 热门模板   最新模版*/
	public ImageView rivB;
	/** 时间 */
	public TextView createdayTv;
	/** 作者 */
	public TextView authorTv;
	/** 模板name */
	public TextView nameTv;
	/** 播放次数*/
	public TextView looknumTv;
	/** 点赞数量 */
	public TextView upnumTv;
	public TextView fovnumTv;
	/** 制作按钮 */
	public ImageView makeIv;
}
