/*
 * Public view references for one row: images, texts, a progress bar and plain View fields. It has
 * no logic, so code fills the fields itself and reads them back.
 */
package com.jaldavan.wybz.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MineMusicHolder {

	public ImageView picIv;
	/** 名称 */
	public TextView nameTv;
	/** 状态 */
	public ImageView statusIv;
	/** 编辑按钮 */
	public ImageView editIv;
	/** 播放按钮 */
	public ImageView playIv;
	/** 播放进度 */
	public ProgressBar progressPb;
	/**播放次数 */
	public TextView looknumTv;
	/** 点赞数量 */
	public TextView upnumTv;
	/** 时间 */
	public TextView createdayTv;
	public View numView;
	public View bottomView;
	public ImageView closeIv;
	/** 删除 */
	public TextView delTv;
	public TextView fovnumTv;
	/** 作者 */
	public TextView authorTv;

}
