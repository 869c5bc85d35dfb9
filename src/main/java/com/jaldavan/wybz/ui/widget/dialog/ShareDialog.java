/*
 * A bottom sheet whose six buttons all go to one onClick. It first closes itself and then runs the
 * chosen platform's share through a UmengShareUtil, which is built once from the bean in the
 * constructor. The cancel button only closes the sheet. The window's gravity and animation are set
 * in the constructor, and its width is set each time showDialog runs.
 */
package com.jaldavan.wybz.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.ShareBean;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.UmengShareUtil;

/**
 * Bottom sheet that shares the bean to WeChat, Moments, QQ, Qzone or Weibo.
 */
public class ShareDialog extends Dialog implements OnClickListener {
	Activity mContext;
	UmengShareUtil shareUtil;

	public ShareDialog(Activity context, ShareBean shareBean) {
		super(context, R.style.CommentDialog);
		mContext = context;
		shareUtil = new UmengShareUtil(context, shareBean);
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.LyricsDialogAnim);
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
		// All six ids, cancel included, share this listener; cancel falls to the default case, so
		// it only closes the sheet.
		for (int id : new int[]{R.id.tv_wechat, R.id.tv_circle, R.id.tv_qq, R.id.tv_qzone, R.id.tv_sina, R.id.tv_cancel}) {
			rootView.findViewById(id).setOnClickListener(this);
		}
		setContentView(rootView);
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the share call means the sheet is already gone when the platform's
		// share screen starts.
		dismiss();
		switch (v.getId()) {
		case R.id.tv_wechat:
			shareUtil.toShareWeChat();
			break;
		case R.id.tv_circle:
			shareUtil.toShareWeChatCircle();
			break;
		case R.id.tv_qq:
			shareUtil.toShareQQ();
			break;
		case R.id.tv_qzone:
			shareUtil.toShareQzone();
			break;
		case R.id.tv_sina:
			shareUtil.toShareSina();
			break;
		default:
			break;
		}
	}

	/**
	 * Use instead of show(): the sheet spans the full screen width.
	 */
	public void showDialog() {
		show();
		// The width is applied after show(); DensityUtil.getScreenW returns the display width in
		// pixels from the context's resources.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = DensityUtil.getScreenW(mContext);
		getWindow().setAttributes(params);
	}
}
