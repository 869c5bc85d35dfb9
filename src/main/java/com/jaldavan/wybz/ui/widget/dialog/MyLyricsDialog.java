/*
 * A centered dialog that lists the current user's saved lyrics and passes the tapped one back
 * through IMyLyricsDialogListener. Construction inflates the view and starts initData, which
 * fetches the user's data using the user id stored in preferences. The reply is posted to
 * mHandler, which appends the parsed lyrics to the list shared with the adapter. A tap converts
 * the entry to plain text, calls the listener if one is set, and closes the dialog.
 */
package com.jaldavan.wybz.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.LyricAdapter;
import com.jaldavan.wybz.bean.LyricBean;
import com.jaldavan.wybz.bean.MineBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyLyricsDialog extends Dialog implements OnClickListener {
	Context mContext;
	ImageView backIv;
	ListView lrcLv;
	List<LyricBean> lyricBeans;
	LyricAdapter lyricAdapter;
	
	/**
	 * Set through setIMyLyricsDialogListener after construction; when it is null, taps only close
	 * the dialog.
	 */
	IMyLyricsDialogListener imdl;
	
	public interface IMyLyricsDialogListener{
		public void getLyrics(String title, String lyrics);
	}

	public MyLyricsDialog(Context context) {
		super(context, R.style.LyricsDialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setWindowAnimations(R.style.LyricsDialogAnim);
		setContentView(getDialogView());
	}

	View getDialogView() {
		View rootView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_mylyrics, null);
		backIv = (ImageView) rootView.findViewById(R.id.lyrics_iv_back);
		lrcLv = (ListView) rootView.findViewById(R.id.lyrics_lv_content);
		
		lyricBeans = new ArrayList<LyricBean>();
		// The adapter holds this same list, so appending to lyricBeans followed by a notify is
		// enough to refresh the view.
		lyricAdapter = new LyricAdapter(mContext, lyricBeans);
		lrcLv.setAdapter(lyricAdapter);

		backIv.setOnClickListener(this);
		lrcLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(imdl!=null){
					LyricBean lyrics = lyricBeans.get(position);
					String content = "";
					// When sampleid is 1, the lyrics field holds a JSON array of lines, and each
					// line is followed by a newline: ["a","b"] becomes "a\nb\n". Any other
					// sampleid passes the text through unchanged.
					if(lyrics.getSampleid()==1){
						List<String> mList = new Gson().fromJson(lyrics.getLyrics(), new TypeToken<List<String>>(){}.getType());
						for (String string : mList) {
							content+=string+"\n";
						}
					}else{
						content = lyrics.getLyrics();
					}
					imdl.getLyrics(lyrics.getTitle(), content);
				}
				// The dialog closes whether or not a listener received the lyrics.
				dismiss();
			}
		});
		
		initData();
		return rootView;
	}
	
	void initData() {
		// The request starts during construction, so the list fills in asynchronously once the
		// dialog is shown.
		MyHttpClient.get(MyHttpClient.getMineUrl(PreferencesUtils.getUserInfo(mContext).getUserid()), null, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				mHandler.sendEmptyMessage(-1);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				mHandler.sendMessage(mHandler.obtainMessage(1, responseString));
			}
		});
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					MineBean currMb = ParseUtils.parseMineBean(msg.obj.toString());
					// Appends rather than replaces, so each reply handled here adds its entries to
					// any already listed.
					lyricBeans.addAll(currMb.getLyricList());
					lyricAdapter.notifyDataSetChanged();
				}
				break;
			case -1:
				ToastUtils.toast(mContext, "加载失败");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyrics_iv_back:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Can be called at any time before the user taps an item.
	 */
	public void setIMyLyricsDialogListener(IMyLyricsDialogListener imdl) {
		this.imdl = imdl;
	}
}
